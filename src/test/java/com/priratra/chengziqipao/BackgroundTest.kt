/*
 * Runs the background jobs by hand on a bare Compose test activity and polls where they work off
 * the main thread. WelfareJsBridge answers a WebView by evaluating JavaScript, which is read back
 * through Robolectric's WebView shadow. BackgroundTask, DelayedRetryTask and BackgroundTaskLambda
 * are built with a leading number and the states they fill, and the tests check what they write
 * into those Compose states and prefs. BackgroundAppTest instead starts MainActivity and waits for
 * the start's warm-up to write its cache.
 */
package com.priratra.chengziqipao

import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.ads.BackgroundTaskLambda
import app.background.BackgroundTask
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The background tasks: the welfare page's chapter and text callbacks, the welfare tab's auto-switch, the home-section prefetch and the data tasks. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun setUp() {
        // Code run by the tasks reads the context through AppContextHolder, so it is set before
        // each test.
        AppContextHolder.context = rule.activity.applicationContext
    }

    /**
     * Polls every 50 ms for up to 10 s and idles the main looper each time so that results posted
     * back to it land; the final assertTrue fails the test on a timeout.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertTrue(check())
    }

    @Test
    fun welfarePageGetsABooksChaptersAndAChaptersTextBackInItsCallbacks() {
        val web = WebView(rule.activity)
        rule.runOnUiThread { rule.activity.setContentView(web) }
        val bridge = WelfareJsBridge(web, { _, _, _ -> }, { _, _, _ -> })
        // The last script evaluated on the WebView, or empty before the first one.
        val js = { shadowOf(web).lastEvaluatedJavascript.orEmpty() }
        bridge.getChapters("onToc", """{"url":"https://www.tushumi.cc/info-730.html","title":"铁骨长歌"}""")
        waitFor { js().contains("第三章 归来") }
        // The chapter callback is called as window["name"], while the text callback below is
        // called as window.name.
        assertTrue(js().startsWith("javascript:if(window[\"onToc\"]) { window[\"onToc\"](") && js().contains("边城小兵"))
        bridge.getChapterContent("onText", """{"url":"https://www.tushumi.cc/shu/730/1.html"}""")
        waitFor { js().startsWith("javascript:if(window.onText) { window.onText(") }
        assertTrue(js().contains("雪下了一整夜") && js().contains("城墙上的火把"))
        // A book without a URL gets the empty answer; a callback that is no plain name gets none.
        bridge.getChapters("onToc", """{"title":"铁骨长歌"}""")
        ShadowLooper.idleMainLooper()
        // The answer is JSON passed as a quoted JavaScript string, hence the doubled escaping.
        assertEquals("javascript:if(window.onToc) { window.onToc(\"{\\\"intro\\\":\\\"\\\",\\\"description\\\":\\\"\\\",\\\"chapters\\\":[]}\"); }", js())
        bridge.getChapters("a();b", "https://www.tushumi.cc/info-730.html")
        ShadowLooper.idleMainLooper()
        // The callback name that is no plain name adds no script, so the last script is still the
        // previous onToc answer.
        assertTrue(js().contains("onToc"))
        // The page's listen call reads the book aloud from the chapter it names.
        ApiConfig.playbackRequestHandler = null
        // With playbackRequestHandler cleared first, the effect shows in TtsPlaylist, which must
        // start playing at index 1, the number passed here.
        bridge.openListen("""{"url":"https://www.tushumi.cc/info-730.html","title":"铁骨长歌"}""", 1, "0")
        waitFor { TtsPlaylist.current().isPlaying }
        assertEquals(1, TtsPlaylist.current().index)
        // Stopped so that playback does not carry into later tests.
        TtsPlayer.stop(true)
    }

    @Test
    fun welfareTabOpensItselfWhenItsGateIsOnButNotRightAfterAnUnlock() = runBlocking {
        val prefs = rule.activity.getSharedPreferences("welfare_webview_config", 0)
        rule.activity.getSharedPreferences("welfare_config_cache", 0).edit().putInt("wel_time", 90).commit()
        prefs.edit().putBoolean("cached_tab4Adopen", true).putLong("cached_welfare_gate_unlock_time", System.currentTimeMillis()).commit()
        val tab = mutableStateOf(TabType.Home)
        val page = mutableStateOf<ReaderPageState>(MainTabsPage)
        // An unlock stamped just now, together with wel_time 90, keeps the task from switching
        // tabs.
        BackgroundTask(2, TabType.entries, tab, page).run()
        assertEquals(TabType.Home, tab.value)
        prefs.edit().remove("cached_welfare_gate_unlock_time").commit()
        BackgroundTask(2, TabType.entries, tab, page).run()
        // Without the stamp, the task opens the welfare tab and page.
        assertEquals(TabType.Welfare to WelfarePage, tab.value to page.value)
        // The flag is read with a default of true, so false shows the task wrote it off instead of
        // removing it.
        assertFalse(prefs.getBoolean("cached_tab4Adopen", true))
    }

    @Test
    fun homeSectionsArePrefetchedTogetherAndTheDataTasksFillTheirStates() = runBlocking {
        val repository = BookRepository()
        // The task runs in this coroutine scope, and its result is cast to a map from section name
        // to books.
        val sections = coroutineScope { DelayedRetryTask(2, repository).run(this) } as Map<*, *>
        assertEquals(listOf("主编力荐", "男生最爱", "女生心选", "诡案疑云", "相声评书", "历史文化"), sections.keys.toList())
        // Compared as sets, so the order of the books within the section is not checked.
        assertEquals(setOf(730, 2103, 2106, 501, 503, 505), (sections["男生最爱"] as List<*>).map { (it as BookSummary).id }.toSet())
        assertTrue((sections["诡案疑云"] as List<*>).isEmpty())
        // The listen config's items become book cards; the categories fill the list and select the first.
        val cards = mutableStateOf<List<BookSummary>>(emptyList())
        BackgroundTask(4, null, repository, cards).run()
        // Each card takes its linked book's title when there is one, and the item's own title
        // otherwise.
        assertEquals(repository.getListenConfig(false).items.map { it.linkedBook?.title ?: it.title }, cards.value.map { it.title })
        val categories = mutableStateOf<List<Category>>(emptyList())
        val selected = mutableStateOf<Category?>(null)
        BackgroundTaskLambda(repository, categories, selected, 6).execute(null)
        // The categories are loaded, and the first one becomes the selection.
        assertTrue(categories.value.isNotEmpty() && selected.value == categories.value.first())
    }
}

/** The start's background task in the running app: the warm-up. */
@RunWith(RobolectricTestRunner::class)
class BackgroundAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * JUnit builds this instance, and so runs the prefs write, before the rule starts
     * MainActivity; this keeps the welfare tab from opening itself during the wait.
     */
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }

    @Test
    fun warmUpRunsAtStart() {
        // The warm-up (after 1.2 s) is what stores the listen config.
        assertTrue(app.waitFor { LibraryPrefs().prefs?.getString("listen_config_cache_v2", null) != null })
    }
}
