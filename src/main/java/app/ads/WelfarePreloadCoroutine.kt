package app.ads

import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import app.ads.u0
import com.priratra.chengziqipao.AppContextHolder
import com.priratra.chengziqipao.BridgeAction
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.NativeBridge
import com.priratra.chengziqipao.PreloadWebViewClient
import com.priratra.chengziqipao.SourcePageResolver
import com.priratra.chengziqipao.StateValue
import com.priratra.chengziqipao.StaticBridge
import com.priratra.chengziqipao.WelfareGateConfig
import java.util.Objects

// Suspend bodies selected by [kind]; kind 0 checks its argument, the others use [input].
class WelfarePreloadCoroutine(
    val kind: Int,
    val input: Any? = null,
) : suspend (Any?) -> Any? {
    /**
     * Kind 0 is a predicate, true for any state other than START.
     */
    override suspend fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> (arg as u0) != u0.START
            1 -> {
                val config = input as WelfareGateConfig
                val first = config.urls.firstOrNull() ?: return Unit
                if (first.isBlank()) return Unit
                val context = AppContextHolder.context ?: return Unit
                // Skips when t4.b0.c is set or when the held WebView already has this page.
                // Otherwise the old WebView is destroyed first.
                if (first.isBlank() || t4.b0.c != null ||
                    (t4.b0.a_5 != null && t4.b0.b == first)
                ) return Unit
                t4.b0.a_5?.destroy()
                t4.b0.a_5 = null
                t4.b0.b = null
                val tick = System.currentTimeMillis().toString()
                // These headers, LOAD_NO_CACHE and clearCache together keep any cached copy from
                // being served.
                val extraHeaders = mapOf(
                    Pair("Cache-Control", "no-cache, no-store, must-revalidate"),
                    Pair("Pragma", "no-cache"),
                    Pair("Expires", "0"),
                )
                val applicationContext = context.applicationContext
                // It is built on the application context, so the preloaded view holds no Activity.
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
                    addJavascriptInterface(
                        NativeBridge(
                            this,
                            BridgeAction(24),
                            androidx.compose.foundation.contextmenu.b(7),
                        ), "FangTangBridge",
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
                    if (it.isBlank()) return@let it
                    val idx = it.indexOf('#')
                    val base = if (idx >= 0) it.substring(0, idx) else it
                    val fragment = if (idx >= 0) it.substring(idx) else ""
                    val sep = if (base.contains("?")) "&" else "?"
                    "$base${sep}_appFresh=$tick$fragment"
                }
                wv.loadUrl(raw, extraHeaders)
                t4.b0.a_5 = wv
                // The untrimmed configured URL is stored, not the busted one, so the same-page
                // check compares like with like.
                t4.b0.b = first
                Log.i("WelfarePreloader", "预加载福利页 WebView: $first")
                Unit
            }
            2 -> { (input as MutableState<Any?>).value = StateValue; Unit }
            else -> SourcePageResolver.resolve((input as Episode).sourcePageUrl ?: "")
        }
    }
}
