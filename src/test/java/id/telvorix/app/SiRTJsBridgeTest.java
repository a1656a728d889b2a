/*
 * Robolectric tests for the file-picking and push-token paths between SiRTWebActivity,
 * SiRTJsBridge and the page. They check the exact JavaScript the bridge evaluates and the activity
 * requests it starts. The tests expect request code 4402 from the form chooser, 4403 for the
 * picker or camera, and 4404 for the camera permission request.
 */
package id.telvorix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import app.web.JsBridgeCallback;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SiRTJsBridgeTest {
    /**
     * setupActivity runs the activity through its creation lifecycle, so webView and jsBridge
     * exist for every test.
     */
    private final SiRTWebActivity a = Robolectric.setupActivity(SiRTWebActivity.class);

    private String page() {
        // Bridge replies are posted with runOnUiThread, so the main looper must run before the
        // last evaluated script is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    private static WebChromeClient.FileChooserParams accept(String... types) {
        // Only getMode and getAcceptTypes carry data; the other answers are fixed.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /** Page form's chooser; item 1 opens the picker, whose request is returned. */
    private IntentForResult pickFromForm(AtomicReference<Uri[]> answer, WebChromeClient.FileChooserParams params) {
        shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, answer::set, params);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The page asks the bridge for a file; item 1 opens the picker, whose request is returned. */
    private IntentForResult pickThroughBridge(String callbackId) {
        a.jsBridge.pickFile(callbackId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void formChooserGetsPickedUriOrNullOnCancel() {
        AtomicReference<Uri[]> answer = new AtomicReference<>();
        IntentForResult picker = pickFromForm(answer, accept(".pdf"));
        // The test expects 4402 as the request code for a picker started from the form chooser.
        assertEquals(4402, picker.requestCode);
        Uri picked = Uri.parse("content://docs/kk.pdf");
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer.get());
        // The stored form callback is cleared after it has answered.
        assertNull(a.filePathCallback);

        // Null params are accepted, and cancelling the dialog must answer the form with null
        // rather than leave it waiting.
        shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, answer::set, null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(answer.get());
    }

    @Test
    public void acceptListBecomesMimeTypes() {
        // .pdf alone becomes the single type application/pdf.
        Intent pdf = pickFromForm(new AtomicReference<>(), accept(".pdf")).intent
            .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());
        Intent mixed = pickFromForm(new AtomicReference<>(), accept(".PDF", ".jpg", "image/*", ".png")).intent
            .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", mixed.getType());
        assertArrayEquals(new String[]{"application/pdf", "image/*"},
            mixed.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Intent any = pickFromForm(new AtomicReference<>(), accept("*/*", "")).intent
            .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", any.getType());
        assertNull(any.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test
    public void cameraAsksPermissionFirstThenDeliversPhoto() throws IOException {
        // A fake camera activity that answers ACTION_IMAGE_CAPTURE lets the capture intent
        // resolve.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(camera, capture);

        a.jsBridge.pickFile("cb1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera permission request is recorded as a started activity with request code 4404,
        // and it comes before any camera intent.
        assertEquals(4404, shadowOf(a).getNextStartedActivityForResult().requestCode);
        a.onRequestPermissionsResult(4404, new String[]{Manifest.permission.CAMERA},
            new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4403, shot.requestCode);
        // The photo goes to a FileProvider URI for the camera app to write; here the test writes
        // three bytes into cameraFile instead.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("id.telvorix.app.fileprovider", output.getAuthority());
        try (FileOutputStream out = new FileOutputStream(a.cameraFile)) {
            out.write(new byte[]{1, 2, 3});
        }
        String name = a.cameraFile.getName();
        // Null data is fine for the camera result because the photo is read from cameraFile.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // JSONObject escapes the slash in image/jpeg, and bytes 1, 2, 3 encode to AQID.
        assertEquals("window.onSiRTNativeResult&&window.onSiRTNativeResult({\"callbackId\":\"cb1\",\"name\":\""
            + name + "\",\"mime\":\"image\\/jpeg\",\"size\":3,\"base64\":\"AQID\"});", page());
    }

    @Test
    public void cameraDenialReachesPageOrFormAsErrorOrNull() {
        a.jsBridge.pickFile("cb2");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        a.onRequestPermissionsResult(4404, new String[]{Manifest.permission.CAMERA},
            new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(page().contains("\"message\":\"Izin kamera ditolak. Aktifkan di Pengaturan aplikasi.\""));
        // The denial ends the pick, so the pending callback id is cleared.
        assertNull(a.pendingCallbackId);

        // Starts non-null so the assertion proves the form was answered with null.
        AtomicReference<Uri[]> answer = new AtomicReference<>(new Uri[0]);
        shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, answer::set, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        a.onRequestPermissionsResult(4404, new String[]{Manifest.permission.CAMERA},
            new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(answer.get());
    }

    @Test
    public void galleryPickReachesPageAsBase64() {
        IntentForResult picker = pickThroughBridge("cb3");
        // The bridge's gallery picker uses the same request code as the camera capture, 4403.
        assertEquals(4403, picker.requestCode);
        Uri photo = Uri.parse("content://com.example.gallery/photos/42");
        shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("SiRT".getBytes()));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The page sees the name 42.jpg and the type image/jpeg for this URI, and the four bytes
        // of SiRT encode to U2lSVA==.
        assertEquals("window.onSiRTNativeResult&&window.onSiRTNativeResult({\"callbackId\":\"cb3\",\"name\":\"42.jpg\","
            + "\"mime\":\"image\\/jpeg\",\"size\":4,\"base64\":\"U2lSVA==\"});", page());
    }

    @Test
    public void oversizedOrCancelledPicksReachPageAsErrors() {
        IntentForResult picker = pickThroughBridge("cb4");
        Uri big = Uri.parse("content://com.example.gallery/files/9");
        // One byte over 12 × 1024 × 1024 = 12,582,912 bytes is rejected, and the error goes to
        // onSiRTNativeEvent rather than to the result handler.
        shadowOf(a.getContentResolver()).registerInputStream(big, new ByteArrayInputStream(new byte[12 * 1024 * 1024 + 1]));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(big));
        assertEquals("window.onSiRTNativeEvent&&window.onSiRTNativeEvent("
            + "{\"event\":\"pickError\",\"message\":\"File terlalu besar (maks 12 MB)\"});", page());

        picker = pickThroughBridge("cb5");
        // A cancelled picker result reports Dibatalkan.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(page().contains("\"message\":\"Dibatalkan\""));

        a.jsBridge.pickFile("cb6");
        // Evaluating another script first means the next check passes only if cancelling posts a
        // new message, not by reading the earlier one.
        a.webView.evaluateJavascript("other()", null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(page().contains("\"message\":\"Dibatalkan\""));
        assertNull(a.pendingCallbackId);
    }

    @Test
    public void pushTokenOrItsFailureReachesPage() {
        a.jsBridge.requestPushToken();
        // The expected token is read from the same getToken task, so the test needs no fixed
        // value.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals("window.onSiRTNativeMessage&&window.onSiRTNativeMessage("
            + "{\"type\":\"pushToken\",\"token\":\"" + token + "\"});", page());
        // An already failed task still calls a listener added afterwards, and the exception
        // message becomes the error field.
        Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"))
            .addOnFailureListener(new JsBridgeCallback(a.jsBridge));
        assertTrue(page().contains("\"error\":\"SERVICE_NOT_AVAILABLE\""));
    }
}
