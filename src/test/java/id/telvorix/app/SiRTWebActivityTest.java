/*
 * Builds the web activity from a launcher intent and inspects the result through ShadowWebView.
 * The tests cover the URL and headers loaded, link routing, back handling, file-chooser cleanup,
 * inset CSS and splash timing. They read the activity's fields webView, splashView, splashHidden,
 * filePathCallback and jsBridge directly, so those must stay visible to this package.
 */
package id.telvorix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SiRTWebActivityTest {
    /**
     * Must equal the extra key the activity reads for a deep-link URL, or every deep-link case
     * silently falls back to the default.
     */
    private static final String URL_EXTRA = "id.telvorix.app.EXTRA_URL";

    /**
     * setup() drives the activity through create, start and resume. A null extraUrl leaves the
     * extra out, while an empty string puts an empty extra in.
     */
    private static ActivityController<SiRTWebActivity> launch(String extraUrl) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("id.telvorix.app");
        if (extraUrl != null) intent.putExtra(URL_EXTRA, extraUrl);
        return Robolectric.buildActivity(SiRTWebActivity.class, intent).setup();
    }

    @Test
    public void opensServerUrlWithRefererBridgeAndBars() {
        SiRTWebActivity a = launch(null).get();
        ShadowWebView web = shadowOf(a.webView);
        assertEquals(View.VISIBLE, a.splashView.getVisibility());
        // With no extra, the default start URL is expected.
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());
        assertEquals("android-app://id.telvorix.app/", web.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(web.getJavascriptInterface("SiRTNative") instanceof SiRTJsBridge);
        assertEquals(Color.parseColor("#0F766E"), a.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#F0FDFA"), a.getWindow().getNavigationBarColor());
        // Equality with only the light-navigation flag also requires the light-status-bars bit to
        // be clear.
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
            a.getWindow().getInsetsController().getSystemBarsAppearance());
        assertTrue(web.getWebChromeClient() != null && web.getWebViewClient() != null);
    }

    @Test
    public void deepLinkOnHostLoadsElseFallsBack() {
        // A deep link is accepted for host localhost even without port 8080; any other host falls
        // back to the default URL.
        assertEquals("http://localhost/berita/7", shadowOf(launch("http://localhost/berita/7").get().webView).getLastLoadedUrl());
        assertEquals("http://localhost:8080/", shadowOf(launch("https://evil.example/x").get().webView).getLastLoadedUrl());
        ActivityController<SiRTWebActivity> c = launch("");
        SiRTWebActivity a = c.get();
        assertEquals("http://localhost:8080/", shadowOf(a.webView).getLastLoadedUrl());
        // newIntent on the running activity loads again: https on the same host is accepted.
        c.newIntent(new Intent().putExtra(URL_EXTRA, "https://localhost/laporan"));
        assertEquals("https://localhost/laporan", shadowOf(a.webView).getLastLoadedUrl());
        // ftp on the right host still falls back, so the scheme is checked as well as the host.
        c.newIntent(new Intent().putExtra(URL_EXTRA, "ftp://localhost/laporan"));
        assertEquals("http://localhost:8080/", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyWalksHistoryThenLeaves() {
        SiRTWebActivity a = launch(null).get();
        ShadowWebView web = shadowOf(a.webView);
        web.setCanGoBack(true);
        // With history present, one key-down calls goBack and the activity stays open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        web.setCanGoBack(false);
        // Without history, both down and up are sent, since framework back handling finishes on
        // the key-up; the goBack count must stay at 1.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pendingChooserGetsNullOnDestroy() {
        ActivityController<SiRTWebActivity> c = launch(null);
        SiRTWebActivity a = c.get();
        // Starts as "none" so that null afterwards proves the callback was invoked with null
        // rather than left untouched.
        AtomicReference<Object> answer = new AtomicReference<>("none");
        shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, answer::set, null);
        ShadowWebView web = shadowOf(a.webView);
        // Destroying must answer the pending chooser with null, clear the field, and pause and
        // destroy the WebView.
        c.pause().stop().destroy();
        assertNull(answer.get());
        assertNull(a.filePathCallback);
        assertTrue(web.wasOnPauseCalled() && web.wasDestroyCalled());
    }

    @Test
    public void foreignLinksLeaveTheAppOnHostOnesStay() {
        SiRTWebActivity a = launch(null).get();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // true means the WebView does not load the URL; an ACTION_VIEW intent is started instead.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "https://maps.example/rt"));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("https://maps.example/rt"), out.getData());
        // Non-http schemes such as tel also leave the app.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "tel:112"));
        assertEquals("tel:112", shadowOf(a).getNextStartedActivity().getDataString());
        // The host comparison ignores case: LOCALHOST stays in the WebView and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, "http://LOCALHOST/warga"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * 420dpi gives density 2.625, so the 63 px top inset becomes 63 / 2.625 = 24px and the 42 px
     * bottom inset becomes 16px in the CSS.
     */
    @Test
    @Config(qualifiers = "420dpi")
    public void insetsBecomeSafeAreaCssAgainAfterEachPage() {
        SiRTWebActivity a = launch(null).get();
        ViewCompat.dispatchApplyWindowInsets(a.findViewById(R.id.sirt_web_root),
            new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 42)).build());
        ShadowWebView web = shadowOf(a.webView);
        String css = web.getLastEvaluatedJavascript();
        assertTrue(css, css.contains("'--sirt-sat','24px'") && css.contains("'--sirt-sab','16px'"));
        assertTrue(css.contains("classList.add('sirt-app')"));
        // An unrelated script is evaluated first, so the equality below proves onPageFinished
        // injected the same CSS again.
        a.webView.evaluateJavascript("other()", null);
        web.getWebViewClient().onPageFinished(a.webView, "http://localhost:8080/");
        assertEquals(css, web.getLastEvaluatedJavascript());
    }

    @Test
    public void splashFadesOnceThenIsDetached() {
        SiRTWebActivity a = launch(null).get();
        ViewGroup root = a.findViewById(R.id.sirt_web_root);
        // The second pageReady must do nothing; the splash hides once.
        a.jsBridge.pageReady();
        a.jsBridge.pageReady();
        assertTrue(a.splashHidden);
        // After 400 ms the fade has ended and the splash is removed from the root, leaving one
        // child.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNull(a.splashView);
        assertEquals(1, root.getChildCount());
        // b never signals pageReady: at 7.9 s the splash is still shown, and by 8.4 s a timeout,
        // fade included, has removed it.
        SiRTWebActivity b = launch(null).get();
        ShadowLooper.idleMainLooper(7900, TimeUnit.MILLISECONDS);
        assertFalse(b.splashHidden);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(b.splashView);
    }
}
