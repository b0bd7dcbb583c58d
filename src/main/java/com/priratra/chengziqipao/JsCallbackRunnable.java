/*
 * Runs one of four fixed scripts in the bridge's WebView, chosen by type: 0 closes the settings
 * panel, 1 dispatches openListen, 2 dispatches toggleNightMode and any other value opens the
 * settings panel. ReaderJsBridge posts this runnable to the WebView, so the scripts run on the
 * view's thread.
 */
package com.priratra.chengziqipao;

public final class JsCallbackRunnable implements Runnable {
    public final ReaderJsBridge bridge;
    public final int type;

    public JsCallbackRunnable(ReaderJsBridge readerJsBridge, int i) {
        this.type = i;
        this.bridge = readerJsBridge;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.bridge.webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('closeSettings'))", null);
                // The optional chaining and && make the script do nothing when the page has no
                // settings-panel element, so only the event above takes effect.
                this.bridge.webView.evaluateJavascript("document.getElementById('settings-panel')?.style && (document.getElementById('settings-panel').style.display='none')", null);
                return;
            case 1:
                this.bridge.webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('openListen'))", null);
                return;
            case 2:
                this.bridge.webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('toggleNightMode'))", null);
                return;
            default:
                this.bridge.webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('openSettings'))", null);
                this.bridge.webView.evaluateJavascript("document.getElementById('settings-panel')?.style && (document.getElementById('settings-panel').style.display='block')", null);
                return;
        }
    }
}
