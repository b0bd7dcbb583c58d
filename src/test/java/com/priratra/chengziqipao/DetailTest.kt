package com.priratra.chengziqipao

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Book detail and audio playback in the running app: a book opened from the shelf, its episodes, the player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DetailTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule)
    private val player get() = PlayerRegistry.controller!!.player

    /** Puts [book] on the shelf and opens it from the 书架 tab. */
    private fun open(book: BookSummary) {
        assertTrue(app.waitFor { app.texts().contains("书架") })
        rule.runOnUiThread { LibraryStore().saveFavorites(listOf(book)); AppContextHolder.notifyLibraryChanged() }
        app.tap("书架")
        app.tap(book.title)
    }

    @Test
    fun opensABookWithItsEpisodesOrItsErrorWithARetry() {
        open(BookSummary(id = 501, title = "雨夜电台", type = "audio"))
        assertTrue(app.waitFor { app.texts().containsAll(listOf("雨夜电台", "第1集 雨声")) })
        app.back()
        open(BookSummary(id = 9999, title = "无此书", type = "audio"))
        assertTrue(app.waitFor { app.texts().contains("详情加载失败，请稍后重试") })
        app.tap("重试")
        assertTrue(app.waitFor { app.texts().contains("详情加载失败，请稍后重试") })
    }

    @Test
    fun listensBehindARewardedAdOnThePlayerPage() {
        open(BookSummary(id = 501, title = "雨夜电台", type = "audio"))
        assertTrue(app.waitFor { app.texts().contains("第1集 雨声") })
        app.tap("第1集 雨声")
        assertTrue(app.waitFor { app.texts().contains("观看广告收听") })
        app.tap("观看广告收听")
        assertTrue(app.waitFor(30_000) { app.texts().containsAll(listOf("后退15秒", "前进15秒")) })
    }
}
