/*
 * Runnable for delayed splash handling on the activity. Kind 0 calls hideSplash; other kinds
 * remove the splash view for good by hiding it, detaching it from its parent and nulling the
 * field.
 */
package app.web;

import android.view.View;
import android.view.ViewGroup;

import id.telvorix.app.SiRTWebActivity;

/** Runnable kecil untuk delay hide/cleanup UI. */
public final class WebActivityTask implements Runnable {
    public final int kind; // 0=hideSplash, lainnya=bersihkan splash
    public final SiRTWebActivity activity;

    public WebActivityTask(SiRTWebActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                activity.hideSplash();
                break;
            default:
                // Requires splashView to be non-null; this branch leaves the field null, so it can
                // run only once per splash view.
                activity.splashView.setVisibility(View.GONE);
                if (activity.splashView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) activity.splashView.getParent())
                        .removeView(activity.splashView);
                }
                activity.splashView = null;
                break;
        }
    }
}
