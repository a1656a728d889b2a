/*
 * Handles the two-item source dialog for REQUEST_CAMERA_CAPTURE. Item 0 takes a photo, first
 * asking for CAMERA permission if it is not granted, and any other item opens the file picker with
 * no accept-type filter.
 */
package app.web;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import id.telvorix.app.SiRTWebActivity;

/** Pilihan kamera/galeri untuk kode permintaan 4403. */
public final class CameraPermissionClickListener implements DialogInterface.OnClickListener {
    public final SiRTWebActivity activity;

    public CameraPermissionClickListener(SiRTWebActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // Set before the permission check, so the request code is already on the activity
            // whether the camera opens now or a permission request goes out.
            activity.pendingRequestCode = SiRTWebActivity.REQUEST_CAMERA_CAPTURE;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Raised only when a permission request is actually issued; with permission
                // already granted the camera launches directly.
                activity.permissionPending = true;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        SiRTWebActivity.REQUEST_CAMERA_PERMISSION);
            } else {
                activity.launchCamera(SiRTWebActivity.REQUEST_CAMERA_CAPTURE);
            }
        } else {
            activity.launchFilePicker(SiRTWebActivity.REQUEST_CAMERA_CAPTURE, null);
        }
    }
}
