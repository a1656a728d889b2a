/*
 * Adapts a Play services Task outcome to the JS bridge: a result goes to handleTaskResult as a
 * String, a failure goes to handleTaskFailure.
 */
package app.web;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import id.telvorix.app.SiRTJsBridge;

public final class JsBridgeCallback implements OnSuccessListener, OnFailureListener {
    public final SiRTJsBridge bridge;

    public JsBridgeCallback(SiRTJsBridge bridge) { this.bridge = bridge; }

    @Override
    public void onSuccess(Object message) {
        // The task result must be a String or null; any other type makes this cast throw
        // ClassCastException.
        SiRTJsBridge.handleTaskResult(bridge, (String) message);
    }

    @Override
    public void onFailure(Exception e) {
        SiRTJsBridge.handleTaskFailure(bridge, e);
    }
}
