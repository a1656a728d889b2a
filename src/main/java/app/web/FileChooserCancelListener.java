/*
 * Handles cancellation of a source dialog in one of two modes chosen by kind. Kind 0 clears the
 * pending callback id and reports a cancel error through the JS bridge if one exists; other kinds
 * answer the WebView file chooser with null and drop its callback.
 */
package app.web;

import android.content.DialogInterface;

import id.telvorix.app.SiRTWebActivity;

/** Cancel dialog pilih sumber file. */
public final class FileChooserCancelListener implements DialogInterface.OnCancelListener {
    public final int kind; // 0=pick, lainnya=webView
    public final SiRTWebActivity activity;

    public FileChooserCancelListener(SiRTWebActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                activity.pendingCallbackId = null;
                if (activity.jsBridge != null) {
                    activity.jsBridge.deliverPickError("Dibatalkan");
                }
                break;
            default:
                if (activity.filePathCallback != null) {
                    // Null tells the WebView the chooser ended with no files; nulling the field
                    // afterwards stops the same callback from being answered twice.
                    activity.filePathCallback.onReceiveValue(null);
                    activity.filePathCallback = null;
                }
                break;
        }
    }
}
