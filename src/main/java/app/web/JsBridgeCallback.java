package app.web;

import id.telvorix.app.SiRTJsBridge;

import tasks.FailureListener;
import tasks.SuccessListener;

/**
 * Routes a task's outcome back into the bridge.
 */
public final class JsBridgeCallback implements SuccessListener, FailureListener {
    public final SiRTJsBridge bridge;

    public JsBridgeCallback(SiRTJsBridge bridge) { this.bridge = bridge; }

    @Override
    public void onSuccess(Object message) {
        // The success value is cast to String, so a task yielding any other type throws
        // ClassCastException here.
        SiRTJsBridge.handleTaskResult(bridge, (String) message);
    }

    @Override
    public void onFailure(Exception e) {
        SiRTJsBridge.handleTaskFailure(bridge, e);
    }
}
