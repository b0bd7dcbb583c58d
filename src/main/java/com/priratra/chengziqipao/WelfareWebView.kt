package com.priratra.chengziqipao

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.ads.WelfarePreloadCoroutine

/**
 * The welfare web page: the preloaded WebView when it holds [url], else a new one set up the same way.
 * Its bridge picks items through [onPick] and opens a book's page in the same view; back goes back in
 * the page's history, else [onBack].
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WelfareWebView(url: String, onBack: () -> Unit, onPick: (String, String, String) -> Unit) {
    val webView = remember { mutableStateOf<WebView?>(null) }
    val inUse = remember { mutableStateOf(false) }
    DisposableEffect(url) {
        WelfareWebViewDisposer(webView, inUse)
    }
    BackHandler { webView.value?.takeIf { it.canGoBack() }?.goBack() ?: onBack() }
    AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
        val preloaded = WelfarePreloadCoroutine.webView?.takeIf { WelfarePreloadCoroutine.url == url }
        val view = preloaded ?: WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            addJavascriptInterface(StaticBridge(this, context.applicationContext), "StaticBridge")
            webViewClient = PreloadWebViewClient()
            loadUrl(url)
        }
        val open: (String, String, String) -> Unit = { bookUrl, _, _ -> view.loadUrl(bookUrl) }
        val bridge = WelfarePreloadCoroutine.bridge?.takeIf { preloaded != null } ?: WelfareJsBridge(view, open, onPick)
            .also { view.addJavascriptInterface(it, "FangTangBridge") }
        bridge.onOpenBook = open
        bridge.onPick = onPick
        WelfarePreloadCoroutine.shownBy = view
        webView.value = view
        inUse.value = true
        view
    })
}

/** An unlocked welfare item shown full screen, with its subtitle and a close button. */
@Composable
fun WelfareDetailPage(title: String, content: String, subtitle: String, onClose: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        TextButton(onClick = onClose) { Text("关闭") }
        Text(title, fontSize = 20.sp)
        if (subtitle.isNotBlank()) Text(subtitle, fontSize = 14.sp)
        Text(content, modifier = Modifier.padding(top = 12.dp))
    }
}
