package id.telvorix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * README's start, not a test (the test command leaves it out): Robolectric starts the app and builds
 * the launcher activity from the manifest's launcher intent. Prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class SiRTStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SiRTWebActivity activity = Robolectric.buildActivity(SiRTWebActivity.class, launcher).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("launcher: " + launcher.getComponent().getClassName());
        System.out.println("loaded URL: " + web.getLastLoadedUrl());
        System.out.println("Referer: " + web.getLastAdditionalHttpHeaders().get("Referer"));
        System.out.println("bridge: SiRTNative -> " + web.getJavascriptInterface("SiRTNative").getClass().getName());
    }
}
