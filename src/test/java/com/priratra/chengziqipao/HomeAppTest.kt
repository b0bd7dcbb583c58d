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
    fun bookstoreTabShowsConfigTabsSearchesAndShowsLoadErrors() {
        assertTrue(app.waitFor(20_000) { app.texts().contains("书城") })
        app.tap("书城")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().containsAll(listOf("推荐", "小说", "纯爱")) })
        app.tap("小说")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().contains("精品小说") })
        app.type("铁骨")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().contains("铁骨长歌") })
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextClearance()
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("welfare_config_cache", 0)
            .edit().putString("NovelApi", "https://down.example").commit()
        app.tap("纯爱")
        assertTrue(app.texts().toString(), app.waitFor { app.texts().contains("书城内容暂时加载失败") })
    }
}
