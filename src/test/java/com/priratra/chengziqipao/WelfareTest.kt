package com.priratra.chengziqipao

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.runtime.mutableStateOf
import androidx.recyclerview.widget.RecyclerView
import app.ads.WelfarePreloadCoroutine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The welfare tab: its config, gate, preloaded page with its JS bridges, item unlock and list. */
@RunWith(RobolectricTestRunner::class)
class WelfareTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val page = "https://config.example/welfare/index.html"
    private val ads = AdManagerImpl()
    private lateinit var prefs: android.content.SharedPreferences

    @Before
    fun setUp() {
        prefs = rule.activity.getSharedPreferences("welfare_webview_config", 0)
        AppContextHolder.activity = rule.activity
        WelfarePreloadCoroutine.webView = null; WelfarePreloadCoroutine.url = null; WelfarePreloadCoroutine.shownBy = null
        ads.initialize(rule.activity)
        ads.preload()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertTrue(check())
    }

    private fun preload(): WebView {
        runBlocking { WelfarePreloadCoroutine(1, ApiConfig.welfareGateConfig()).invoke(null) }
        return WelfarePreloadCoroutine.webView!!
    }

    @Test
    fun configIsFetchedAtStartAndCached() {
        prefs.edit().clear().commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { prefs.getString("cached_welfare_url_1", null) == page }
        assertEquals("解锁福利页", prefs.getString("cached_tab4Adtitle", null))
        assertEquals("立即领取", prefs.getString("cached_tab4AdBtn", null))
        assertEquals("111111", prefs.getString("cached_tab_visibility", null))
        val config = ApiConfig.welfareGateConfig()
        assertEquals(listOf(page), config.urls)
        assertTrue(config.gateOpen && config.requiredCount == 1 && !config.isUnlocked())
    }

    @Test
    fun gateNeedsItsRewardedVideosAndLetsTheUserLeaveAfter10sThenShowsThePreloadedPage() {
        prefs.edit().clear().putBoolean("cached_tab4Adopen", true).putInt("cached_tab4Adtimes", 2)
            .putString("cached_welfare_url_1", page).commit()
        val preloaded = preload()
        assertTrue(shadowOf(preloaded).lastLoadedUrl.startsWith("$page?_appFresh="))
        rule.setContent { WelfareScreen(ads) {} }
        rule.onNodeWithText("10").assertIsNotEnabled()
        rule.onNodeWithText("观看广告").performClick()
        rule.onNodeWithText("1").assertExists()
        rule.mainClock.advanceTimeBy(10_500)
        rule.onNodeWithText("返回").assertIsEnabled()
        rule.onNodeWithText("观看广告").performClick()
        rule.onNodeWithText("观看广告").assertDoesNotExist()
        assertEquals(2, prefs.getInt("cached_welfare_gate_watch_count", 0))
        assertTrue(prefs.getLong("cached_welfare_gate_unlock_time", 0L) > 0L)
        assertSame(preloaded, WelfarePreloadCoroutine.shownBy)
        assertNotNull(preloaded.parent)
    }

    @Test
    fun preloadedPageCarriesBothBridgesAndItsCallsReachTheApp() {
        prefs.edit().clear().putString("cached_welfare_url_1", page).commit()
        val webView = preload()
        assertSame(webView, preload())
        assertTrue(shadowOf(webView).getJavascriptInterface("StaticBridge") is StaticBridge)
        val bridge = shadowOf(webView).getJavascriptInterface("FangTangBridge") as WelfareJsBridge
        rule.runOnUiThread { rule.activity.setContentView(webView) }
        bridge.openRead("""{"url":"https://api.example/api/books/730","title":"铁骨长歌","cover":"c.png","author":"北川"}""")
        ShadowLooper.idleMainLooper()
        assertEquals("https://api.example/api/books/730", shadowOf(webView).lastLoadedUrl)
        assertTrue(rule.activity.getSharedPreferences("web_book_info", 0).getString("https://api.example/api/books/730", "")!!.contains("北川"))
        bridge.openRead("""{"url":" ","title":"x"}""")
        ShadowLooper.idleMainLooper()
        assertEquals("无法获取书籍地址", ShadowToast.getTextOfLatestToast())
        bridge.searchNovel("onResults")
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:if(window.onResults) { window.onResults('[]'); }", shadowOf(webView).lastEvaluatedJavascript)
        // The shell's tab-4 redirect (kind 2) opens the welfare page.
        val pageState = mutableStateOf<Any?>(MainTabsPage)
        runBlocking { WelfarePreloadCoroutine(2, pageState).invoke(null) }
        assertSame(WelfarePage, pageState.value)
    }

    @Test
    fun aPickedItemOpensOnlyAfterItsRewardedVideo() {
        prefs.edit().clear().putString("cached_welfare_url_1", page).commit()
        val webView = preload()
        rule.setContent { WelfareScreen(ads) {} }
        rule.waitForIdle()
        (shadowOf(webView).getJavascriptInterface("FangTangBridge") as WelfareJsBridge).unlockItem("铁骨长歌", "边城小兵一路征战", "北川")
        rule.waitForIdle()
        rule.onNodeWithText("边城小兵一路征战").assertDoesNotExist()
        rule.onNodeWithText("观看广告解锁").performClick()
        rule.onNodeWithText("边城小兵一路征战").assertExists()
        rule.onNodeWithText("北川").assertExists()
        rule.onNodeWithText("关闭").performClick()
        rule.onNodeWithText("边城小兵一路征战").assertDoesNotExist()
    }

    @Test
    fun welfareListBindsItsItems() {
        val clicked = mutableListOf<WelfareItem>()
        val items = mutableListOf(WelfareItem("local", "签到", "每日签到领奖励", "去签到"))
        val adapter = WelfareAdapter(rule.activity, items) { clicked += it }
        val list = RecyclerView(rule.activity).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(rule.activity)
            this.adapter = adapter
        }
        rule.runOnUiThread { rule.activity.setContentView(FrameLayout(rule.activity).apply { addView(list) }) }
        ShadowLooper.idleMainLooper()
        val row = com.priratra.chengziqipao.databinding.ItemWelfareBinding.bind(list.getChildAt(0))
        assertEquals("签到" to "每日签到领奖励", row.title.text.toString() to row.content.text.toString())
        assertEquals(R.drawable.ic_welfare, shadowOf(row.icon.drawable).createdFromResId)
        row.button.performClick()
        assertEquals("签到", clicked.single().title)
        adapter.updateData(listOf(WelfareItem("https://cdn.example/i.png", "看视频", "看完得金币", "去看看")))
        ShadowLooper.idleMainLooper()
        assertEquals("去看看", com.priratra.chengziqipao.databinding.ItemWelfareBinding.bind(list.getChildAt(0)).button.text.toString())
    }
}

/** The welfare tab in the running app, as the start command starts it. */
@RunWith(RobolectricTestRunner::class)
class WelfareAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }

    @Test
    fun welfareTabShowsItsGateThenThePageAndOpensItselfWhenTheGateIsOn() {
        assertTrue(app.waitFor { app.texts().contains("福利") })
        assertTrue(app.waitFor { ApiConfig.welfareGateConfig().urls.isNotEmpty() })
        app.tap("福利")
        assertTrue(app.waitFor { app.texts().contains("观看广告") })
        app.tap("观看广告")
        assertTrue(app.waitFor { !app.texts().contains("观看广告") })
        val shown = WelfarePreloadCoroutine.shownBy as WebView
        assertTrue(shadowOf(shown).lastLoadedUrl.startsWith("https://config.example/welfare/index.html"))
        // Back on the tabs with the gate on and no unlock kept, the welfare page opens itself 1.5 s later, once.
        rule.activity.getSharedPreferences("welfare_webview_config", 0).edit()
            .putBoolean("cached_tab4Adopen", true).remove("cached_welfare_gate_unlock_time").commit()
        app.back()
        assertTrue(app.texts().contains("首页") && WelfarePreloadCoroutine.shownBy == null)
        assertTrue(app.waitFor { WelfarePreloadCoroutine.shownBy != null })
        assertFalse(ApiConfig.welfareGateConfig().gateOpen)
    }
}
