/*
 * Runs a full-screen WebView for the SiRT web app, keeps navigation on the configured host, and
 * hands camera photos and picked files back to the page. onCreate sets up the window, WebView
 * settings, the SiRTNative bridge and both clients, then loads the start URL. Picks go out through
 * launchCamera or launchFilePicker and come back in onActivityResult. Code 4403 results travel as
 * bytes through jsBridge, tagged with pendingCallbackId. Other codes answer filePathCallback with
 * URIs or null. cameraFile and cameraUri are set when a capture is launched and cleared when it
 * ends; permissionPending and pendingRequestCode carry a camera launch across the permission
 * dialog.
 */
package id.telvorix.app;

import app.web.FileChooserChromeClient;
import app.web.WebActivityTask;
import app.web.WebTaskHandler;
import app.webclient.AppWebViewClient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Activity WebView yang memuat aplikasi web SiRT.
 */
public class SiRTWebActivity extends Activity {

    /**
     * Zero request code, distinct from the three 44xx codes declared further down.
     */
    public static final int REQUEST_NONE = 0;

    /** Host utama untuk membedakan navigasi in-app vs eksternal. */
    public String targetHost;

    public WebView webView;
    public View splashView;
    /**
     * Set as soon as the fade starts, so later hideSplash calls return early and only one
     * animation ever runs.
     */
    public boolean splashHidden;
    public SiRTJsBridge jsBridge;

    /**
     * ID returned to the page with a camera result. This class only reads and clears it, and
     * onActivityResult sends "" when it is null.
     */
    public String pendingCallbackId;
    /**
     * WebView file-chooser callback. Each branch here that ends a chooser request calls it once
     * and then nulls it, because WebView expects exactly one answer per request.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Temp file and FileProvider URI handed to the camera app. Both are set only when a capture
     * intent is actually built, and are cleared after the result or a launch failure.
     */
    public File cameraFile;
    public Uri cameraUri;
    /**
     * Pixel insets that injectSafeAreaCss writes into the page. They start at 0 and are not
     * assigned in this class.
     */
    public int safeAreaTop;
    public int safeAreaBottom;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sirt_web);

        // Compared case-insensitively with URI hosts in openExternalUri and resolveStartUrl to
        // decide what stays inside the WebView.
        targetHost = getString(R.string.server_host);

        // Content now draws under the system bars. The root insets listener and the safe-area CSS
        // variables let the page offset itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor("#0F766E"));
        getWindow().setNavigationBarColor(Color.parseColor("#F0FDFA"));
        // Atur tampilan bar sistem lewat controller insets sesuai versi API.
        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // The dark teal status bar gets light icons (false), and the pale navigation bar gets dark
        // icons (true).
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(true);

        webView = findViewById(R.id.sirt_webview);
        splashView = findViewById(R.id.sirt_splash);
        View root = findViewById(R.id.sirt_web_root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new WebTaskHandler(0, this));

        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the page to call the SiRTNative interface added below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Zoom is off in all three forms. Wide viewport plus overview mode makes the page lay out
        // at screen width.
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Compatibility mode lets an https page load some http subresources that never-allow mode
        // would block.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        jsBridge = new SiRTJsBridge(this, webView);
        // The page reaches the bridge as window.SiRTNative, so this name and the page scripts must
        // match.
        webView.addJavascriptInterface(jsBridge, "SiRTNative");

        webView.setWebChromeClient(new FileChooserChromeClient(this));
        webView.setWebViewClient(new AppWebViewClient(this, 1));

        // Falls back to server_url unless the launching intent carries an EXTRA_URL on targetHost.
        String startUrl = resolveStartUrl(getIntent());
        // Referer menandai permintaan berasal dari aplikasi.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "android-app://" + getPackageName() + "/");
        webView.loadUrl(startUrl, extraHeaders);

        // Sembunyikan splash setelah 8 detik sebagai cadangan.
        splashView.postDelayed(new WebActivityTask(this, 0), 8000);
    }

    /**
     * Buka URI di luar host utama lewat aplikasi lain.
     * Mengembalikan true bila navigasi ditangani di luar WebView.
     */
    public static boolean openExternalUri(SiRTWebActivity activity, @Nullable Uri requestUri) {
        // A null URI is left to the WebView, so false is returned.
        if (requestUri == null) {
            return false;
        }
        // A missing scheme becomes "", so such URIs skip the host check and are sent to
        // ACTION_VIEW.
        String scheme = requestUri.getScheme() == null ? "" : requestUri.getScheme().toLowerCase();
        if ("https".equals(scheme) || "http".equals(scheme)) {
            String host = requestUri.getHost();
            if (host != null && host.equalsIgnoreCase(activity.targetHost)) {
                return false;
            }
        }
        // If no app handles the URI, the exception is dropped and true is still returned, so the
        // WebView does not load it either.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, requestUri));
        } catch (ActivityNotFoundException ignored) {
            // biarkan
        }
        return true;
    }

    /** Set variabel CSS safe-area (--sirt-sat/--sirt-sab) di halaman web. */
    public final void injectSafeAreaCss() {
        // After onDestroy webView is null, so later calls do nothing.
        if (webView == null) {
            return;
        }
        // For example, safeAreaTop 48 and safeAreaBottom 24 set --sirt-sat:48px and
        // --sirt-sab:24px, and the sirt-app class is added on the html element.
        String js = "(function(){"
                + "var r=document.documentElement;"
                + "r.style.setProperty('--sirt-sat','" + safeAreaTop + "px');"
                + "r.style.setProperty('--sirt-sab','" + safeAreaBottom + "px');"
                + "r.classList.add('sirt-app');"
                + "})();";
        webView.evaluateJavascript(js, null);
    }

    public final void hideSplash() {
        if (!splashHidden) {
            if (splashView != null) {
                // The flag is set before the 280 ms fade, so a call arriving during the fade
                // cannot start a second animation.
                splashHidden = true;
                splashView.animate().alpha(0f).setDuration(280)
                        .withEndAction(new WebActivityTask(this, 1))
                        .start();
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        if (webView != null) {
            String url = resolveStartUrl(intent);
            // Unlike the first load in onCreate, this reload sends no Referer header.
            webView.loadUrl(url);
        }
    }

    /** URL dari intent hanya dipakai bila mengarah ke host utama; selain itu pakai server_url. */
    private String resolveStartUrl(@Nullable Intent intent) {
        // Only this string extra is read. Any other intent content is ignored.
        String url = intent != null ? intent.getStringExtra("id.telvorix.app.EXTRA_URL") : null;
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
            String host = uri.getHost();
            if (("https".equals(scheme) || "http".equals(scheme))
                    && host != null && host.equalsIgnoreCase(targetHost)) {
                return url;
            }
        }
        return getString(R.string.server_url);
    }

    public static final int REQUEST_CAMERA_CAPTURE = 4403;
    public static final int REQUEST_CHOOSE_FILE = 4402;
    public static final int REQUEST_CAMERA_PERMISSION = 4404;

    /**
     * Camera request code to run once permission is granted. It defaults to the bridge capture
     * code.
     */
    public int pendingRequestCode = REQUEST_CAMERA_CAPTURE;

    /**
     * onRequestPermissionsResult acts only while this is true, so unexpected results are ignored.
     * This class only clears it.
     */
    public boolean permissionPending;

    /**
     * requestCode picks the error channel. 4403 reports through the bridge; any other code answers
     * filePathCallback with null.
     */
    public final void launchCamera(int requestCode) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            Uri createdUri;
            File createdFile;
            try {
                // If the temp file cannot be created, both values stay null and the capture intent
                // is dropped below.
                createdFile = createImageFile();
                createdUri = FileProvider.getUriForFile(
                        this, getPackageName() + ".fileprovider", createdFile);
            } catch (IOException e) {
                createdUri = null;
                createdFile = null;
            }
            if (createdUri != null) {
                // Saved so onActivityResult can read the photo from the file the camera app wrote
                // into.
                cameraFile = createdFile;
                cameraUri = createdUri;
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, createdUri);
                // ClipData + flag izin supaya aplikasi kamera bisa menulis ke URI.
                captureIntent.setClipData(
                        ClipData.newUri(getContentResolver(), "SiRT photo", createdUri));
                captureIntent.addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Beri izin URI eksplisit ke setiap aplikasi kamera yang cocok.
                for (ResolveInfo ri : getPackageManager().queryIntentActivities(
                        captureIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    grantUriPermission(
                            ri.activityInfo.packageName,
                            createdUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                captureIntent = null;
            }
        } else {
            captureIntent = null;
        }
        if (captureIntent == null) {
            // Same routing as the launch-failure branch below. The pick is abandoned without
            // starting anything.
            if (requestCode == REQUEST_CAMERA_CAPTURE) {
                pendingCallbackId = null;
                if (jsBridge != null) {
                    jsBridge.deliverPickError("Kamera tidak tersedia di perangkat ini");
                }
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }
        try {
            // Starting ACTION_IMAGE_CAPTURE throws SecurityException when the app declares the
            // camera permission but it is not granted.
            startActivityForResult(captureIntent, requestCode);
        } catch (SecurityException | ActivityNotFoundException e) {
            // No result will arrive, so the camera state is cleared now.
            cameraUri = null;
            cameraFile = null;
            if (requestCode == REQUEST_CAMERA_CAPTURE) {
                pendingCallbackId = null;
                if (jsBridge != null) {
                    String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                    jsBridge.deliverPickError("Gagal membuka kamera: " + msg);
                }
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    /** Buka pemilih file dengan tipe MIME dari daftar accept. */
    public final void launchFilePicker(int requestCode, @Nullable String[] acceptTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (acceptTypes != null) {
            java.util.ArrayList<String> mimes = new java.util.ArrayList<>();
            for (String raw : acceptTypes) {
                if (raw == null) continue;
                String t = raw.trim();
                if (t.isEmpty() || "*/*".equals(t)) continue;
                if (t.startsWith(".")) {
                    String lower = t.toLowerCase(java.util.Locale.US);
                    if (".pdf".equals(lower)) {
                        mimes.add("application/pdf");
                    } else if (".jpg".equals(lower) || ".jpeg".equals(lower) || ".png".equals(lower)
                            || ".webp".equals(lower) || ".gif".equals(lower)) {
                        mimes.add("image/*");
                    }
                    continue;
                }
                mimes.add(t);
            }
            if (mimes.isEmpty()) {
                intent.setType("*/*");
            } else {
                java.util.ArrayList<String> unique = new java.util.ArrayList<>();
                for (String m : mimes) {
                    if (!unique.contains(m)) unique.add(m);
                }
                if (unique.size() == 1) {
                    intent.setType(unique.get(0));
                } else {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, unique.toArray(new String[0]));
                }
            }
        } else {
            // With no accept list, the chooser defaults to images and PDFs.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "image/*", "application/pdf"
            });
        }
        try {
            startActivityForResult(Intent.createChooser(intent, "Pilih file"), requestCode);
        } catch (ActivityNotFoundException e) {
            // Errors are routed by request code, as in launchCamera.
            if (requestCode == REQUEST_CAMERA_CAPTURE) {
                pendingCallbackId = null;
                if (jsBridge != null) {
                    jsBridge.deliverPickError("Tidak ada aplikasi untuk memilih file");
                }
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    public final File createImageFile() throws IOException {
        // createTempFile appends random digits after "SIRT_<stamp>_", so two captures in the same
        // second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File picturesDir = new File(getCacheDir(), "camera");
        // If the camera subfolder cannot be created, the cache root is used instead.
        if (!picturesDir.exists() && !picturesDir.mkdirs()) {
            picturesDir = getCacheDir();
        }
        return File.createTempFile("SIRT_" + timeStamp + "_", ".jpg", picturesDir);
    }

    public final Uri[] extractResultUris(Intent data) {
        // Tried in order: the camera URI when the result has no data URI and the file exists or is
        // unknown; then the data URI; then the camera URI anyway; then every ClipData URI;
        // otherwise null. For example, a gallery pick with data URI u and no camera URI gives [u].
        if (cameraUri != null && (data == null || data.getData() == null)) {
            if (cameraFile == null || cameraFile.exists()) {
                return new Uri[]{cameraUri};
            }
        }
        if (data != null && data.getData() != null) {
            return new Uri[]{data.getData()};
        }
        if (cameraUri != null) {
            return new Uri[]{cameraUri};
        }
        if (data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            int count = data.getClipData().getItemCount();
            Uri[] results = new Uri[count];
            for (int i = 0; i < count; i++) {
                results[i] = data.getClipData().getItemAt(i).getUri();
            }
            return results;
        }
        return null;
    }

    /** Batas ukuran file yang dibaca (12 MB). */
    private static final int MAX_BINARY_BYTES = 12 * 1024 * 1024;

    /**
     * Hasil kamera dikirim ke bridge JS; hasil pemilih file dikirim ke filePathCallback.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA_CAPTURE) {
            // The ID is copied and cleared first, so this result is consumed once whatever path
            // follows.
            String callbackId = pendingCallbackId;
            pendingCallbackId = null;
            // With no bridge there is nowhere to report, but the camera state is still cleared.
            if (jsBridge == null) {
                cameraUri = null;
                cameraFile = null;
                return;
            }
            // A cancel or failure is reported as "Dibatalkan". filePathCallback is not touched for
            // this code.
            if (resultCode != RESULT_OK) {
                cameraUri = null;
                cameraFile = null;
                jsBridge.deliverPickError("Dibatalkan");
                return;
            }
            try {
                byte[] bytes;
                String name;
                String mime = "image/jpeg";
                // A non-empty temp file is preferred, with its own name and image/jpeg. Otherwise
                // the photo is read from the result URIs.
                if (cameraFile != null && cameraFile.exists() && cameraFile.length() > 0) {
                    bytes = readFileBytes(cameraFile);
                    name = cameraFile.getName();
                } else {
                    Uri[] results = extractResultUris(data);
                    if (results == null || results.length == 0) {
                        jsBridge.deliverPickError("Foto kamera kosong. Coba lagi atau pilih dari galeri.");
                        return;
                    }
                    Uri uri = results[0];
                    if (uri == null) {
                        jsBridge.deliverPickError("Foto kamera kosong. Coba lagi atau pilih dari galeri.");
                        return;
                    }
                    // A type reported by the content resolver replaces the image/jpeg default.
                    String resolved = getContentResolver().getType(uri);
                    if (resolved != null && !resolved.isEmpty()) {
                        mime = resolved;
                    }
                    name = deriveFileName(uri, mime);
                    bytes = readUriBytes(uri);
                }
                if (bytes == null || bytes.length == 0) {
                    jsBridge.deliverPickError("Gagal membaca foto. Coba lagi.");
                    return;
                }
                // The read helpers throw once the limit is passed. That IOException's message, the
                // same limit text, reaches the page through the catch below.
                if (bytes.length > MAX_BINARY_BYTES) {
                    jsBridge.deliverPickError("File terlalu besar (maks "
                            + (MAX_BINARY_BYTES / (1024 * 1024)) + " MB)");
                    return;
                }
                // "" stands in for a missing callback ID.
                jsBridge.deliverPickedFile(callbackId != null ? callbackId : "", name, mime, bytes);
            } catch (Exception e) {
                jsBridge.deliverPickError(e.getMessage() != null ? e.getMessage() : "Gagal memproses foto");
            } finally {
                // Runs after every path through the try, including its early returns, so camera
                // state never outlives one result.
                cameraUri = null;
                cameraFile = null;
            }
            return;
        }
        // Delivered only if a chooser is waiting. A non-OK result sends null, which WebView treats
        // as a cancel.
        if (requestCode == REQUEST_CHOOSE_FILE && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                results = extractResultUris(data);
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
            // launchCamera can run with this code, so any camera fields it set are cleared as
            // well.
            cameraUri = null;
            cameraFile = null;
        }
    }

    /**
     * For example, last segment "primary:Download/scan" with application/pdf becomes "scan" and
     * then "scan.pdf". Empty segments and "raw:" segments are replaced by "dokumen.pdf" or
     * "foto.jpg".
     */
    public static String deriveFileName(Uri uri, String mimeType) {
        String base = uri.getLastPathSegment();
        if (base == null || base.isEmpty() || base.startsWith("raw:")) {
            base = mimeType.contains("pdf") ? "dokumen.pdf" : "foto.jpg";
        }
        int slash = base.lastIndexOf('/');
        // A trailing slash is left in place, because the cut happens only when something follows
        // the slash.
        if (slash >= 0 && slash < base.length() - 1) {
            base = base.substring(slash + 1);
        }
        if (!base.contains(".")) {
            if (mimeType.contains("pdf")) {
                base = base + ".pdf";
            } else if (mimeType.startsWith("image/")) {
                base = base + ".jpg";
            }
        }
        return base;
    }

    /**
     * Returns null when the resolver gives no stream. try-with-resources skips closing a null
     * resource.
     */
    public final byte[] readUriBytes(Uri uri) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            int total = 0;
            // The total is checked before each write, so the buffer never holds more than the
            // limit. A file of the limit plus one byte throws on its last chunk.
            while ((n = in.read(buf)) != -1) {
                total += n;
                if (total > MAX_BINARY_BYTES) {
                    throw new IOException("File terlalu besar (maks "
                            + (MAX_BINARY_BYTES / (1024 * 1024)) + " MB)");
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Same capped read for a plain file. A missing file throws FileNotFoundException.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        try (java.io.FileInputStream in = new java.io.FileInputStream(file);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[8192];
            int n;
            int total = 0;
            while ((n = in.read(buf)) != -1) {
                total += n;
                if (total > MAX_BINARY_BYTES) {
                    throw new IOException("File terlalu besar (maks "
                            + (MAX_BINARY_BYTES / (1024 * 1024)) + " MB)");
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    public final void onDestroy() {
        // A waiting chooser is answered with null so the page is not left waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (webView != null) {
            // Set to null after destroy so later lifecycle, key and intent calls skip the dead
            // view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first, and only falls through to default handling when
        // there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            // The WebView resumes after the activity, and pauses before it in onPause.
            webView.onResume();
        }
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // Only the first grant result is checked.
        boolean granted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!permissionPending) {
            return;
        }
        // Cleared before acting, so one pending request is handled once.
        permissionPending = false;
        if (granted) {
            // Izin diberikan: buka kamera.
            launchCamera(pendingRequestCode);
            return;
        }
        // Izin ditolak: laporkan ke bridge atau batalkan pemilihan file.
        if (pendingRequestCode == REQUEST_CAMERA_CAPTURE) {
            pendingCallbackId = null;
            if (jsBridge != null) {
                jsBridge.deliverPickError("Izin kamera ditolak. Aktifkan di Pengaturan aplikasi.");
            }
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
}
