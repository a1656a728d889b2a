package id.telvorix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SiRTWebActivityTest {
    private static final String URL_EXTRA = "id.telvorix.app.EXTRA_URL";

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
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());
        assertEquals("android-app://id.telvorix.app/", web.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(web.getJavascriptInterface("SiRTNative") instanceof SiRTJsBridge);
        assertEquals(Color.parseColor("#0F766E"), a.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#F0FDFA"), a.getWindow().getNavigationBarColor());
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
            a.getWindow().getInsetsController().getSystemBarsAppearance());
        assertTrue(web.getWebChromeClient() != null && web.getWebViewClient() != null);
    }

    @Test
    public void deepLinkOnHostLoadsElseFallsBack() {
        assertEquals("http://localhost/berita/7", shadowOf(launch("http://localhost/berita/7").get().webView).getLastLoadedUrl());
        assertEquals("http://localhost:8080/", shadowOf(launch("https://evil.example/x").get().webView).getLastLoadedUrl());
        ActivityController<SiRTWebActivity> c = launch("");
        SiRTWebActivity a = c.get();
        assertEquals("http://localhost:8080/", shadowOf(a.webView).getLastLoadedUrl());
        c.newIntent(new Intent().putExtra(URL_EXTRA, "https://localhost/laporan"));
        assertEquals("https://localhost/laporan", shadowOf(a.webView).getLastLoadedUrl());
        c.newIntent(new Intent().putExtra(URL_EXTRA, "ftp://localhost/laporan"));
        assertEquals("http://localhost:8080/", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyWalksHistoryThenLeaves() {
        SiRTWebActivity a = launch(null).get();
        ShadowWebView web = shadowOf(a.webView);
        web.setCanGoBack(true);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        web.setCanGoBack(false);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pendingChooserGetsNullOnDestroy() {
        ActivityController<SiRTWebActivity> c = launch(null);
        SiRTWebActivity a = c.get();
        AtomicReference<Object> answer = new AtomicReference<>("none");
        shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, answer::set, null);
        ShadowWebView web = shadowOf(a.webView);
        c.pause().stop().destroy();
        assertNull(answer.get());
        assertNull(a.filePathCallback);
        assertTrue(web.wasOnPauseCalled() && web.wasDestroyCalled());
    }
}
