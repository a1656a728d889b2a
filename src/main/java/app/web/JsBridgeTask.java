/*
 * Wraps one bridge dispatch as a Runnable so it can run later. Kind picks the target with the
 * stored message: 0 dispatchToWeb, 1 dispatchEventToWeb, anything else dispatchResultToWeb.
 */
package app.web;

import id.telvorix.app.SiRTJsBridge;

public final class JsBridgeTask implements Runnable {
    public final int kind; // memilih aksi bridge: 0, 1 atau lainnya
    public final SiRTJsBridge bridge;
    public final String message;

    public JsBridgeTask(SiRTJsBridge bridge, String message, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:  SiRTJsBridge.dispatchToWeb(bridge, message); break;
            case 1:  SiRTJsBridge.dispatchEventToWeb(bridge, message); break;
            default: SiRTJsBridge.dispatchResultToWeb(bridge, message); break;
        }
    }
}
