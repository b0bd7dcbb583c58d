package com.priratra.chengziqipao

import android.content.SharedPreferences

/**
 * The welfare config as the app caches it: the bottom-tab flags ('1' shown, one per tab) and the start
 * tab, the welfare page links, and the gate before the page ([gateOpen]: [requiredCount] rewarded videos
 * to watch; the unlock time is kept for the tab's auto-switch). The gate fields default to what the prefs hold now.
 */
data class WelfareGateConfig(
    val tabVisibility: String,
    val mainTabIndex: Int,
    val urls: List<String> = gatePrefs()?.let { p -> (1..3).mapNotNull { p.getString("cached_welfare_url_$it", null) } }.orEmpty(),
    val gateOpen: Boolean = gatePrefs()?.getBoolean("cached_tab4Adopen", false) ?: false,
    val requiredCount: Int = gatePrefs()?.getInt("cached_tab4Adtimes", 0) ?: 0,
    val watchCount: Int = gatePrefs()?.getInt(WATCH_COUNT, 0) ?: 0,
) {
    /** Open when the gate is off or enough videos were watched. */
    fun isUnlocked(): Boolean = !gateOpen || watchCount >= requiredCount

    /** Counts one more rewarded video; the last one needed also stamps the unlock time. */
    fun recordWatch() {
        val editor = gatePrefs()?.edit()?.putInt(WATCH_COUNT, watchCount + 1) ?: return
        if (watchCount + 1 >= requiredCount) editor.putLong(UNLOCK_TIME, System.currentTimeMillis())
        editor.apply()
    }
}


private const val WATCH_COUNT = "cached_welfare_gate_watch_count"
private const val UNLOCK_TIME = "cached_welfare_gate_unlock_time"

private fun gatePrefs(): SharedPreferences? = AppContextHolder.context?.getSharedPreferences("welfare_webview_config", 0)

/** A book that a web page asks the app to open or to read aloud. */
class ChapterRequest(
    @JvmField val url: String,
    @JvmField val title: String,
    @JvmField val coverUrl: String,
    @JvmField val author: String,
)

/** An entry of the welfare list. */
data class WelfareItem(val icon: String, val title: String, val content: String, val button: String)

/** A chapter's text from its source page: the page's body text, or "" when it can't be fetched. */
object SourcePageResolver {
    @JvmStatic
    fun resolve(url: String): String = if (url.isBlank()) "" else runCatching {
        HttpClients.client.newCall(okhttp3.Request.Builder().url(url).build()).execute()
            .use { if (it.isSuccessful) org.jsoup.Jsoup.parse(it.body?.string().orEmpty()).body().text() else "" }
    }.getOrDefault("")
}
