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
        SiRTWebActivity a = activity;
        // An older pending callback is answered with null first, so no earlier chooser is left
        // waiting.
        ValueCallback previous = a.filePathCallback;
        if (previous != null) {
            previous.onReceiveValue(null);
        }
        a.filePathCallback = filePathCallback;
        // Clears camera capture state left by an earlier chooser.
        a.cameraUri = null;
        a.cameraFile = null;
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;

        new AlertDialog.Builder(a)
            .setTitle("Unggah dokumen")
            .setItems(new CharSequence[]{"Ambil foto (kamera)", "Pilih dari galeri / file"},
                new FileChooserClickListener(a, acceptTypes))
            .setOnCancelListener(new FileChooserCancelListener(a, 1))
            .show();
        // Returning true tells WebView the app will invoke filePathCallback itself.
        return true;
    }
}
