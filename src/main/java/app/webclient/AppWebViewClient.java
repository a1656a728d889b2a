/*
 * Routes WebView navigation through SiRTWebActivity.openExternalUri and reinjects the safe-area
 * CSS each time a page finishes loading.
 */
package app.webclient;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.telvorix.app.SiRTWebActivity;

/** Navigasi WebView: halaman di host utama tetap di sini, selain itu ke aplikasi lain. */
public final class AppWebViewClient extends WebViewClient {
    public final int kind; // hanya 1 yang dipakai
    public final SiRTWebActivity activity;

    public AppWebViewClient(SiRTWebActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true stops the WebView from loading the URL itself, so whether a link stays in
        // the WebView depends only on what openExternalUri returns.
        return SiRTWebActivity.openExternalUri(activity, request.getUrl());
    }

    /** API 21-23 hanya memanggil bentuk ini. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return SiRTWebActivity.openExternalUri(activity, Uri.parse(url));
    }

    /**
     * CSS injected earlier belonged to the previous document, so each finished load needs its own
     * injection.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Dokumen baru: pasang lagi variabel safe-area.
        activity.injectSafeAreaCss();
    }
}
