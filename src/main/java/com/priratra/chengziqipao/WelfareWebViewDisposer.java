package com.priratra.chengziqipao;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

import app.ads.WelfarePreloadCoroutine;

/**
 * Leaving the welfare page: takes its WebView off the screen (kept for the next visit when it is the
 * preloaded one, destroyed otherwise) and frees the preload holder for new preloads.
 */
public final class WelfareWebViewDisposer implements DisposableEffectResult {
    public final MutableState webViewState;
    public final MutableState inUseState;

    public WelfareWebViewDisposer(MutableState webViewState, MutableState inUseState) {
        this.webViewState = webViewState;
        this.inUseState = inUseState;
    }

    @Override
    public final void dispose() {
        WebView webView = (WebView) webViewState.getValue();
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            if (webView != WelfarePreloadCoroutine.webView) {
                webView.destroy();
            }
        }
        webViewState.setValue(null);
        inUseState.setValue(false);
        WelfarePreloadCoroutine.shownBy = null;
    }
}
