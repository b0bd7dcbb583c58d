/*
 * Launches MainActivity under Robolectric and drives it through AppDriver, which reads the shown
 * texts and taps them. welfareUnlockedJustNow runs once the driver is built. One test waits for
 * the home tab's content. The other walks the 书城 tab: the recommend hero, the banner's book, a nav
 * list, the 小说 tab's search, and finally a tab whose load fails after the novel endpoint is
 * redirected.
 */
package com.priratra.chengziqipao

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home page as the app shows it on the 首页 tab. */
@RunWith(RobolectricTestRunner::class)
class HomeAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }

    @Test
    fun homeTabShowsTheListenHome() {
        assertTrue(app.waitFor(20_000) { app.texts().contains("今日推荐") })
        assertTrue(app.texts().containsAll(listOf("推荐", "新书", "广播剧")))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun bookstoreTabShowsConfigTabsHeroSearchesAndShowsLoadErrors() {
        assertTrue(app.waitFor(20_000) { app.texts().contains("书城") })
        app.tap("书城")
        // The 推荐 tab's hero: its banner and nav row; 点击阅读› opens the banner's book (1430), a nav item its list.
        val hero = listOf("推荐", "小说", "纯爱", "星海迷航，一本日志带你回家", "甜度爆表", "精品小说", "入眠轻松")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().containsAll(hero) })
        // tapUntil repeats the tap until the book's detail page, with its title and 开始阅读, is
        // shown.
        assertTrue(app.texts().toString(), app.tapUntil("点击阅读›") { app.texts().containsAll(listOf("星河夜航", "开始阅读")) })
        app.back()
        app.tap("甜度爆表")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().containsAll(listOf("甜度爆表", "山茶花开时", "月光裁缝铺")) })
        app.back()
        assertTrue(app.texts().toString(), app.waitFor { app.texts().containsAll(hero) })
        app.tap("小说")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().containsAll(listOf("高分小说，一口气看完", "精品小说")) })
        app.type("铁骨")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().contains("铁骨长歌") })
        // Clears the query typed above before the endpoint change and the next tab.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextClearance()
        // NovelApi in welfare_config_cache now points at a host that fails, so the 纯爱 tab shows
        // its heading together with 书城内容暂时加载失败.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("welfare_config_cache", 0)
            .edit().putString("NovelApi", "https://down.example").commit()
        app.tap("纯爱")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().containsAll(listOf("海边小镇，慢慢说完的话", "书城内容暂时加载失败")) })
    }
}
