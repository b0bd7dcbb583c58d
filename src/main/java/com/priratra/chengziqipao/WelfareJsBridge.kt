package com.priratra.chengziqipao

import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * The welfare page's "FangTangBridge". Page scripts call it off the UI thread, so each call is posted
 * to the WebView: open a book ([onOpenBook] with url, title, cover), answer a search with an empty
 * list, return a book's chapters or a chapter's text to a page callback ([JsCallbackTask]), listen to a
 * book, and pick
 * an item to unlock ([onPick] with title, content, subtitle).
 */
class WelfareJsBridge(
    @JvmField val webView: WebView,
    @JvmField var onOpenBook: (String, String, String) -> Unit,
    @JvmField var onPick: (String, String, String) -> Unit,
) {
    @JavascriptInterface
    fun openRead(metaJson: String) {
        webView.post(WebBookRunnable(this, metaJson, 1))
    }

    @JavascriptInterface
    fun searchNovel(callback: String) {
        webView.post(WebBookRunnable(this, callback, 0))
    }

    /** A book's intro and chapters ([book]: its meta JSON or URL), returned to the page's window.[callback]. */
    @JavascriptInterface
    fun getChapters(callback: String, book: String) {
        webView.post(JsCallbackTask(0, ChapterLoader(webView), callback, book))
    }

    /** A chapter's text ([chapter]: its meta JSON or URL), returned to window.[callback](chapter, text). */
    @JavascriptInterface
    fun getChapterContent(callback: String, chapter: String) {
        webView.post(JsCallbackTask(1, ChapterLoader(webView), callback, chapter))
    }

    /** Listens to the page's book from chapter [index] ([OpenListenRunnable]). */
    @JavascriptInterface
    fun openListen(metaJson: String, index: Int, positionMs: String) {
        webView.post(OpenListenRunnable(index, this, metaJson, positionMs))
    }

    @JavascriptInterface
    fun unlockItem(title: String, content: String, subtitle: String) {
        webView.post { onPick(title, content, subtitle) }
    }

    /** A book's meta as the page sends it: {url, title, cover, author}. */
    fun parseRequest(metaJson: String): ChapterRequest = JSONObject(metaJson).let {
        ChapterRequest(it.optString("url").trim(), it.optString("title"), it.optString("cover"), it.optString("author"))
    }
}

/** The welfare page's "StaticBridge": what the page reads of the app (its package and version). */
class StaticBridge(@JvmField val webView: WebView, @JvmField val context: android.content.Context) {
    @JavascriptInterface
    fun appInfo(): String = context.packageManager.getPackageInfo(context.packageName, 0).let {
        JSONObject().put("package", it.packageName).put("version", it.versionName).toString()
    }
}

/** Keeps a page's links inside the WebView. */
class PreloadWebViewClient : android.webkit.WebViewClient()
