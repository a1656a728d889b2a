/*
 * Handles the source choice from the WebView chooser dialog, tagging the activity with
 * REQUEST_CHOOSE_FILE. Item 0 takes a photo, asking for CAMERA permission first when it is not
 * granted; any other item opens the file picker filtered by the accept types captured from the
 * chooser request.
 */
package app.web;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import id.telvorix.app.SiRTWebActivity;

/** Klik item sumber file (kamera/galeri) dari file chooser WebView. */
public final class FileChooserClickListener implements DialogInterface.OnClickListener {
    public final SiRTWebActivity activity;
    public final String[] acceptTypes;

    public FileChooserClickListener(SiRTWebActivity activity, String[] acceptTypes) {
        this.activity = activity;
        this.acceptTypes = acceptTypes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.pendingRequestCode = SiRTWebActivity.REQUEST_CHOOSE_FILE;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Both dialog listeners use the same REQUEST_CAMERA_PERMISSION code, so
                // pendingRequestCode is what distinguishes this flow from the camera-capture one.
                activity.permissionPending = true;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        SiRTWebActivity.REQUEST_CAMERA_PERMISSION);
            } else {
                activity.launchCamera(SiRTWebActivity.REQUEST_CHOOSE_FILE);
            }
        } else {
            // acceptTypes is null when the chooser request came without params.
            activity.launchFilePicker(SiRTWebActivity.REQUEST_CHOOSE_FILE, acceptTypes);
        }
    }
}
