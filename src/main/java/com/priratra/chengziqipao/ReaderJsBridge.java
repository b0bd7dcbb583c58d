/*
 * Exposes reader controls to page JavaScript through methods marked @JavascriptInterface. The
 * panel, listen and night-mode methods do no work themselves; each posts a JsCallbackRunnable with
 * its type to the WebView. This is needed because these methods are called on a background thread,
 * while the WebView must be used from its own thread. setPageEffect is different: it normalises a
 * name and writes it to preferences directly.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Locale;

public final class ReaderJsBridge {

    public final Context context;
    public final WebView webView;

    public ReaderJsBridge(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    @JavascriptInterface
    public final void openSettings() {
        this.webView.post(new JsCallbackRunnable(this, 3));
    }

    @JavascriptInterface
    public final void closeSettings() {
        this.webView.post(new JsCallbackRunnable(this, 0));
    }

    @JavascriptInterface
    public final void toggleNightMode() {
        this.webView.post(new JsCallbackRunnable(this, 2));
    }

    @JavascriptInterface
    public final void openListen() {
        this.webView.post(new JsCallbackRunnable(this, 1));
    }

    @JavascriptInterface
    public final void setPageEffect(String name) {
        // Locale.ROOT keeps the upper-casing independent of the device language. name must be
        // non-null.
        String upperCase = name.toUpperCase(Locale.ROOT);
        String effect = "COVER";
        // Each case confirms its name with equals, so only the five listed names are kept and
        // anything else stays COVER. For example, "slide" becomes "SLIDE", while "fade" becomes
        // "COVER".
        switch (upperCase.hashCode()) {
            case 2080300:
                if (upperCase.equals("CURL")) {
                    effect = "CURL";
                    break;
                }
                break;
            case 64314263:
                upperCase.equals("COVER");
                break;
            case 78988689:
                if (upperCase.equals("SLIDE")) {
                    effect = "SLIDE";
                    break;
                }
                break;
            case 1847304306:
                if (upperCase.equals("GOOGLE_CURL")) {
                    effect = "GOOGLE_CURL";
                    break;
                }
                break;
            case -1854350643:
                if (upperCase.equals("SCROLL")) {
                    effect = "SCROLL";
                    break;
                }
                break;
        }
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("app_reader_effect", 0);
        SharedPreferences.Editor editor = sharedPreferences != null ? sharedPreferences.edit() : null;
        if (editor != null) {
            // apply writes the value asynchronously, and the null checks skip the write when no
            // editor was obtained.
            SharedPreferences.Editor putString = editor.putString("cached_page_effect", effect);
            if (putString != null) {
                putString.apply();
            }
        }
    }

    @JavascriptInterface
    public final String searchNovel(String str) {
        return "[]";
    }
}
