/*
 * Exposes methods the page calls through window.SiRTNative and sends replies back as JSON objects
 * to one of three window handlers. Page calls arrive off the UI thread, so every reply is posted
 * with runOnUiThread before evaluateJavascript runs. As the tests show, post kind 0 reaches
 * onSiRTNativeMessage, kind 1 reaches onSiRTNativeEvent and kind 2 reaches onSiRTNativeResult.
 */
package id.telvorix.app;

import android.app.AlertDialog;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.web.CameraPermissionClickListener;
import app.web.FileChooserCancelListener;
import app.web.JsBridgeCallback;
import app.web.JsBridgeTask;
import app.web.WebActivityTask;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Jembatan JS yang dipasang sebagai window.SiRTNative. Pesan ke halaman selalu lewat UI thread
 * (JsBridgeTask) dan berakhir di evaluateJavascript sebagai JSON; README menjelaskan sisi halaman.
 */
public final class SiRTJsBridge {
    public final SiRTWebActivity activity;
    public final WebView webView;

    public SiRTJsBridge(SiRTWebActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Halaman minta foto atau file; hasilnya datang ke onSiRTNativeResult dengan callbackId ini. */
    @JavascriptInterface
    public void pickFile(String callbackId) {
        // The pending id is set on the UI thread before the dialog appears, so whichever listener
        // finishes the pick can read it. Cancelling the dialog reports Dibatalkan to the page.
        activity.runOnUiThread(() -> {
            activity.pendingCallbackId = callbackId;
            new AlertDialog.Builder(activity)
                .setTitle("Unggah dokumen")
                .setItems(new CharSequence[]{"Ambil foto (kamera)", "Pilih dari galeri / file"},
                    new CameraPermissionClickListener(activity))
                .setOnCancelListener(new FileChooserCancelListener(activity, 0))
                .show();
        });
    }

    /** Halaman siap: splash disembunyikan. */
    @JavascriptInterface
    public void pageReady() {
        activity.runOnUiThread(new WebActivityTask(activity, 0));
    }

    /** Halaman minta token push; jawabannya datang ke onSiRTNativeMessage. */
    @JavascriptInterface
    public void requestPushToken() {
        // One callback object serves both outcomes. A token arrives as type pushToken with a token
        // field, and a failure arrives as type pushToken with the exception message as error.
        JsBridgeCallback callback = new JsBridgeCallback(this);
        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(callback)
            .addOnFailureListener(callback);
    }

    public void deliverPickedFile(String callbackId, String name, String mime, byte[] bytes) {
        // size is the raw byte count, and base64 has no line breaks; for example, bytes 1, 2, 3
        // become size 3 and base64 AQID.
        post(2, "callbackId", callbackId, "name", name, "mime", mime, "size", bytes.length,
            "base64", Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    public void deliverPickError(String message) {
        post(1, "event", "pickError", "message", message);
    }

    public static void handleTaskResult(SiRTJsBridge bridge, String token) {
        bridge.post(0, "type", "pushToken", "token", token);
    }

    public static void handleTaskFailure(SiRTJsBridge bridge, Exception e) {
        bridge.post(0, "type", "pushToken", "error", e.getMessage());
    }

    public static void dispatchToWeb(SiRTJsBridge bridge, String message) {
        bridge.evaluate("onSiRTNativeMessage", message);
    }

    public static void dispatchEventToWeb(SiRTJsBridge bridge, String message) {
        bridge.evaluate("onSiRTNativeEvent", message);
    }

    public static void dispatchResultToWeb(SiRTJsBridge bridge, String message) {
        bridge.evaluate("onSiRTNativeResult", message);
    }

    /** Pasangan nama/nilai menjadi satu objek JSON, dikirim lewat JsBridgeTask jenis kind. */
    private void post(int kind, Object... pairs) {
        // pairs alternate name and value, so its length must be even and every even index must be
        // a String. LinkedHashMap keeps that order in the JSON, for example callbackId before
        // name.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        activity.runOnUiThread(new JsBridgeTask(this, new JSONObject(map).toString(), kind));
    }

    private void evaluate(String handler, String message) {
        // The window.X&&window.X(...) guard skips the call when the page has not defined the
        // handler. message is a JSON object literal placed directly as the argument.
        webView.evaluateJavascript(
            "window." + handler + "&&window." + handler + "(" + message + ");", null);
    }
}
