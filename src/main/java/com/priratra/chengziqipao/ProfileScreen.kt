/*
 * Builds the profile tab and two web pages with a back bar, in Compose. ProfileScreen seeds a
 * switch from the "personalized" flag in the "app_settings" preferences, flips it and writes it
 * back on each tap, and opens TextDetailActivity for the three text entries with the entry's label
 * as the "title" extra. ToggleRow sends taps on the row and on its switch to one callback, and the
 * IconEntry and IconOption layouts draw the tab's entries. WebPageScreen and SourceScreen share
 * BackBar, which sends both the system back key and the arrow to onBack, and WebBox, which hosts a
 * WebView with JavaScript enabled.
 */
package com.priratra.chengziqipao

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil3.compose.AsyncImage

/** The profile tab: the history entry, the settings switch and the text pages (TextDetailActivity). */
@Composable
fun ProfileScreen(onAction: (ReaderPageState) -> Unit) {
    val context = LocalContext.current
    // Remembered so that recomposition reuses one preferences handle instead of looking it up
    // again.
    val prefs = remember { context.getSharedPreferences("app_settings", Context.MODE_PRIVATE) }
    // Read once when the state is created, defaulting to true when the key is absent; writes made
    // elsewhere are not picked up while this composition lives.
    var personalized by remember { mutableStateOf(prefs.getBoolean("personalized", true)) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        IconOptions.IconOptionButton(Icons.Filled.History, "浏览历史", { onAction(HistoryPage) })
        ToggleRowComposables.ToggleRow("个性化推荐", {
            // The state flips first so the stored value matches what the switch shows next; apply
            // writes asynchronously, so a tap on true shows false and saves false.
            personalized = !personalized
            prefs.edit().putBoolean("personalized", personalized).apply()
        }, personalized)
        // The label doubles as the "title" extra, so renaming an entry changes what
        // TextDetailActivity receives.
        for ((icon, title) in listOf(Icons.Filled.PrivacyTip to "隐私政策", Icons.Filled.Description to "用户协议", Icons.Filled.Info to "关于我们")) {
            IconEntries.IconEntry(icon, title, {
                context.startActivity(Intent(context, TextDetailActivity::class.java).putExtra("title", title))
            })
        }
    }
}

object ToggleRowComposables {
    /** A settings row: the title, and a switch; tapping the row or the switch calls [onCheckedChange]. */
    @JvmStatic
    @Composable
    fun ToggleRow(title: String, onCheckedChange: () -> Unit, checked: Boolean) {
        // The row and the switch both call onCheckedChange, and the callback receives no value, so
        // the caller alone decides the new state.
        Row(Modifier.fillMaxWidth().clickable(onClick = onCheckedChange).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f))
            ToggleSwitchComposables.ToggleSwitch(title, onCheckedChange, checked)
        }
    }
}

object ToggleSwitchComposables {
    /** A switch named [title] for accessibility and tests. */
    @JvmStatic
    @Composable
    fun ToggleSwitch(title: String, onCheckedChange: () -> Unit, checked: Boolean) {
        // The Boolean that Switch passes is dropped; the caller toggles its own state instead.
        Switch(checked, { onCheckedChange() }, Modifier.semantics { contentDescription = title })
    }
}

object IconEntries {
    /** A menu entry: icon, label, and [number] after the label. */
    @JvmStatic
    @Composable
    fun NumberedIconEntry(icon: ImageVector, label: String, number: Int, onClick: () -> Unit) {
        // For label "历史" and number 3 the entry reads "历史 (3)".
        IconEntry(icon, "$label ($number)", onClick)
    }

    @JvmStatic
    @Composable
    fun IconEntry(icon: ImageVector, label: String, onClick: () -> Unit) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A null content description marks the icon as decorative; the label beside it names
            // the entry.
            Icon(icon, null, Modifier.size(22.dp))
            Text(label, Modifier.padding(start = 12.dp))
        }
    }
}

object IconOptions {
    /** An icon over its label. */
    @JvmStatic
    @Composable
    fun IconOption(icon: ImageVector, label: String, onClick: () -> Unit = {}) {
        // With the default empty onClick the option is still clickable but does nothing.
        Column(Modifier.clickable(onClick = onClick).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, Modifier.size(28.dp))
            Text(label)
        }
    }

    @JvmStatic
    @Composable
    fun IconOptionButton(icon: ImageVector, label: String, onClick: () -> Unit) {
        IconOption(icon, label, onClick)
    }
}

/** A page that shows [url] in a WebView under a bar with [title]; back (bar or key) calls [onBack]. */
@Composable
fun WebPageScreen(title: String, url: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        BackBar(title, onBack)
        WebBox(url)
    }
}

/** A book's source: its cover and title over the source page [url]. */
@Composable
fun SourceScreen(url: String, title: String, cover: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        BackBar(title, onBack)
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(cover, title, Modifier.size(60.dp, 80.dp))
            Text("来源：$url", Modifier.padding(start = 12.dp))
        }
        WebBox(url)
    }
}

@Composable
private fun BackBar(title: String, onBack: () -> Unit) {
    // While BackBar is composed, the system back key is intercepted and goes to the same onBack as
    // the arrow.
    BackHandler(onBack = onBack)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
        Text(title)
    }
}

@Composable
private fun WebBox(url: String) {
    // The factory builds the WebView once; the update block calls loadUrl only when the shown URL
    // differs from url, so an unchanged url is not reloaded.
    AndroidView({ WebView(it).apply { webViewClient = WebViewClient(); settings.javaScriptEnabled = true } }, Modifier.fillMaxSize()) {
        if (it.url != url) it.loadUrl(url)
    }
}
