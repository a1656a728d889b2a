/*
 * Joins the application's upkeep before touching the store and again after a second onCreate, so
 * the inserted row has been processed before it is counted. The printed count is the only outcome;
 * nothing is asserted.
 */
package id.telvorix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * README's start, not a test (the test command leaves it out): Robolectric starts the app, an event
 * is put in its store and the app is started again, so that the store's upkeep and upload run; then
 * the launcher activity is built from the manifest's launcher intent. Prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class SiRTStart {
    @Test
    public void start() throws InterruptedException {
        SiRTApplication app = (SiRTApplication) RuntimeEnvironment.getApplication();
        // Waits for the upkeep started by the app Robolectric created, so the insert below does
        // not overlap that run.
        app.upkeep.join();
        app.eventStore.getDatabase().execSQL(
            "INSERT INTO events (transport_name, timestamp_ms, payload) VALUES (?, ?, ?)",
            new Object[]{"sirt_start", System.currentTimeMillis(), "{\"event\":\"app_start\"}"});
        // onCreate is called by hand to run upkeep and upload again, this time with the row
        // present; the join below waits for that second run.
        app.onCreate();
        app.upkeep.join();
        // Prints 0 of 1 when the upload removed the row and 1 of 1 when it stayed.
        System.out.println("upload to " + app.getString(R.string.collector_url) + ": events left in the store: "
            + DatabaseUtils.queryNumEntries(app.eventStore.getDatabase(), "events") + " of 1");

        // The intent comes from the manifest, so the printed class shows which activity is the
        // launcher rather than assuming it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SiRTWebActivity activity = Robolectric.buildActivity(SiRTWebActivity.class, launcher).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("launcher: " + launcher.getComponent().getClassName());
        System.out.println("loaded URL: " + web.getLastLoadedUrl());
        System.out.println("Referer: " + web.getLastAdditionalHttpHeaders().get("Referer"));
        System.out.println("bridge: SiRTNative -> " + web.getJavascriptInterface("SiRTNative").getClass().getName());
    }
}
