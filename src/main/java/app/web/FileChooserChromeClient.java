/*
 * Replaces the WebView's default file chooser with a camera-or-gallery dialog. It stores the
 * WebView's callback on the activity, clears leftover camera file state and hands the accept types
 * to FileChooserClickListener, while cancelling the dialog goes to FileChooserCancelListener in
 * WebView mode (kind 1).
 */
package app.web;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import id.telvorix.app.SiRTWebActivity;

public final class FileChooserChromeClient extends WebChromeClient {
    public final SiRTWebActivity activity;

    public FileChooserChromeClient(SiRTWebActivity activity) { this.activity = activity; }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A callback still waiting from an earlier request is answered with null before being
        // replaced, so that older request is finished rather than left open.
        ValueCallback previous = activity.filePathCallback;
        if (previous != null) {
            previous.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        activity.cameraUri = null;
        activity.cameraFile = null;
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;

        new AlertDialog.Builder(activity)
            .setTitle("Unggah dokumen")
            .setItems(new CharSequence[]{"Ambil foto (kamera)", "Pilih dari galeri / file"},
                new FileChooserClickListener(activity, acceptTypes))
            .setOnCancelListener(new FileChooserCancelListener(activity, 1))
            .show();
        // Returning true tells the WebView this client owns the request and will answer the
        // callback itself.
        return true;
    }
}
