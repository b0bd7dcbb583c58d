/*
 * Runs one of four suspend bodies chosen by kind. Kind 0 tests whether a sharing command differs
 * from START; kind 1 loads the first configured welfare URL into a hidden WebView kept in
 * companion fields; kind 2 sets a Compose state to WelfarePage; any other kind resolves an
 * episode's text from its source page URL. The companion's webView, url and bridge are shared
 * state written only by kind 1, and a non-null shownBy stops kind 1 from replacing them.
 */
package app.ads

import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.AppContextHolder
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.PreloadWebViewClient
import com.priratra.chengziqipao.SourcePageResolver
import com.priratra.chengziqipao.StaticBridge
import com.priratra.chengziqipao.WelfareGateConfig
import com.priratra.chengziqipao.WelfareJsBridge
import com.priratra.chengziqipao.WelfarePage
import kotlinx.coroutines.flow.SharingCommand
import java.util.Objects

// Suspend bodies selected by [kind]; kind 0 checks its argument, the others use [input].
class WelfarePreloadCoroutine(
    val kind: Int,
    val input: Any? = null,
) : suspend (Any?) -> Any? {
    override suspend fun invoke(arg: Any?): Any? {
        return when (kind) {
            // True for any command other than START, for example STOP.
            0 -> (arg as SharingCommand) != SharingCommand.START
            1 -> {
                val config = input as WelfareGateConfig
                // Each early exit returns Unit: no URL, a blank URL, or no stored context.
                val first = config.urls.firstOrNull() ?: return Unit
                if (first.isBlank()) return Unit
                val context = AppContextHolder.context ?: return Unit
                // Skips while the welfare page shows a WebView or when the held WebView already has this page.
                // Otherwise the old WebView is destroyed first.
                if (shownBy != null ||
                    (webView != null && url == first)
                ) return Unit
                // The old WebView is destroyed and the fields cleared before the new one is built,
                // so they never point at a destroyed view.
                webView?.destroy()
                webView = null
                url = null
                // Current time in milliseconds, used as the cache-busting value.
                val tick = System.currentTimeMillis().toString()
                // Sent with this load to ask HTTP caches not to serve a stored copy.
                val extraHeaders = mapOf(
                    Pair("Cache-Control", "no-cache, no-store, must-revalidate"),
                    Pair("Pragma", "no-cache"),
                    Pair("Expires", "0"),
                )
                // Built on the application context so the WebView holds no activity.
                val applicationContext = context.applicationContext
                val wv = WebView(applicationContext).apply {
                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        loadWithOverviewMode = true
                        useWideViewPort = true
                        setSupportZoom(false)
                        builtInZoomControls = false
                        displayZoomControls = false
                        cacheMode = WebSettings.LOAD_NO_CACHE
                        databaseEnabled = true
                        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    }
                    clearCache(true)
                    clearHistory()
                    // Page bridge: its first callback loads the given book URL in this same
                    // WebView and the second does nothing; the instance is also kept in bridge.
                    addJavascriptInterface(
                        WelfareJsBridge(
                            this,
                            { bookUrl, _, _ -> loadUrl(bookUrl) },
                            { _, _, _ -> },
                        ).also { bridge = it }, "FangTangBridge",
                    )
                    addJavascriptInterface(
                        StaticBridge(
                            this,
                            Objects.requireNonNull(applicationContext),
                        ), "StaticBridge",
                    )
                    webViewClient = PreloadWebViewClient()
                }
                // Appends a cache-busting parameter before any fragment
                val raw = first.trim().let {
                    // Blank input is returned unchanged. Example: page?a=1#top with tick 123
                    // becomes page?a=1&_appFresh=123#top, and page#top becomes
                    // page?_appFresh=123#top.
                    if (it.isBlank()) return@let it
                    val idx = it.indexOf('#')
                    val base = if (idx >= 0) it.substring(0, idx) else it
                    val fragment = if (idx >= 0) it.substring(idx) else ""
                    val sep = if (base.contains("?")) "&" else "?"
                    "$base${sep}_appFresh=$tick$fragment"
                }
                // url stores the configured string rather than the cache-busted one, so the skip
                // check above compares against what the config holds.
                wv.loadUrl(raw, extraHeaders)
                webView = wv
                url = first
                Log.i("WelfarePreloader", "预加载福利页 WebView: $first")
                Unit
            }
            // Sets the state to WelfarePage and returns Unit.
            2 -> { (input as MutableState<Any?>).value = WelfarePage; Unit }
            else -> load(input as Episode)
        }
    }

    companion object {
        /** The preloaded welfare WebView, the configured URL it loaded, and its page bridge. */
        @JvmField var webView: WebView? = null
        @JvmField var url: String? = null
        @JvmField var bridge: WelfareJsBridge? = null

        /** The WebView that the welfare page shows now; no preload runs meanwhile. */
        @JvmField var shownBy: Any? = null

        /** An episode's text from its source page. */
        @JvmStatic
        fun load(episode: Episode): String = SourcePageResolver.resolve(episode.sourcePageUrl ?: "")
    }
}
