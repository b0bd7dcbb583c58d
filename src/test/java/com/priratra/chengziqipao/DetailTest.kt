package com.priratra.chengziqipao

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.media3.exoplayer.ExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import reader.PagerView

/** Book detail and audio playback in the running app: a book opened from the shelf, its episodes, the player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DetailTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }

    /** Puts [book] on the shelf and opens it from the 书架 tab. */
    private fun open(book: BookSummary) {
        assertTrue(app.waitFor { app.texts().contains("书架") })
        rule.runOnUiThread { LibraryStore().saveFavorites(listOf(book)); AppContextHolder.notifyLibraryChanged() }
        app.tap("书架")
        app.tap(book.title)
    }

    /** Opens [book] and listens to its [episode] behind the rewarded ad, up to the player page. */
    private fun listen(book: BookSummary, episode: String) {
        open(book)
        assertTrue(app.waitFor { app.texts().contains(episode) })
        app.tap(episode)
        assertTrue(app.waitFor { app.texts().contains("观看广告收听") })
        app.tap("观看广告收听")
        assertTrue(app.waitFor(30_000) { "前进15秒" in app.texts() })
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
    @Config(qualifiers = "w320dp-h640dp")
    fun listensBehindARewardedAdThenLeavesThePlayerSavingProgressOrOpensTheReader() {
        listen(BookSummary(id = 501, title = "雨夜电台", type = "audio"), "第1集 雨声")
        // On a screen 320 dp wide every control of the player's row shows whole (the row wraps).
        for (control in listOf("上一集", "后退15秒", "前进15秒", "下一集", "阅读原文")) {
            val bounds = rule.onNode(hasText(control), useUnmergedTree = true).fetchSemanticsNode().boundsInWindow
            assertTrue("$control at $bounds", bounds.width > 0 && bounds.right <= rule.activity.window.decorView.width)
        }
        // The player's 返回 saves the progress and goes to the main tabs.
        assertTrue(app.tapUntil("返回") { "前进15秒" !in app.texts() && "书架" in app.texts() })
        assertTrue(LibraryStore().readBooks("library_history_v1").first { it.id == 501 }.lastPlaybackPositionMs != null)
        // The mini player (its episode title) opens the player again; its 阅读原文 opens the reader,
        // recorded in the history.
        // (Tapped again while the episodes move on under it.)
        assertTrue(app.texts().toString(), (1..5).any {
            listOf("第1集 雨声", "第2集 旧街", "第3集 路灯").firstOrNull { it in app.texts() }?.let { runCatching { app.tap(it) } }
            app.waitFor(3_000) { "阅读原文" in app.texts() }
        })
        app.tap("阅读原文")
        // The test ends once the reader has loaded the book (its page shown, 加载中... gone). A load still running
        // writes its state from a worker thread while Robolectric resets between tests; the frame that a write asks
        // for can be lost there, and the next test's window then never lays out (no view root).
        val page = { app.views().filterIsInstance<PagerView>().firstOrNull()?.getPageText().orEmpty() }
        assertTrue(app.waitFor { "阅读原文" !in app.texts() && page().isNotEmpty() && "加载中..." !in app.texts() })
        assertEquals(501, LibraryStore().readBooks("library_history_v1").first().id)
    }

    /** Reads the playing player on the main thread. */
    private fun <T> player(read: (ExoPlayer) -> T): T {
        var value: T? = null
        rule.runOnUiThread { value = read(PlayerRegistry.controller!!.player!!) }
        return value!!
    }

    /** Pauses the playing episode from the player page; the position it paused at. */
    private fun pause(): Long {
        // The page opens before the rewarded ad; playback starts after it.
        assertTrue(app.waitFor(30_000) { "暂停" in app.texts() })
        assertTrue(app.tapUntil("暂停") { "播放" in app.texts() && !player { it.playWhenReady } })
        return player { it.currentPosition }
    }

    @Test
    fun aStreamThatFailsShowsItsErrorOnThePlayer() {
        open(BookSummary(id = 5099, title = "断线电台", type = "audio", sourceUrl = "https://cdn.example/audio/999999.wav"))
        app.tap("播放")
        app.tap("观看广告收听")
        assertTrue(app.waitFor(30_000) { "音频播放失败，请尝试重新播放" in app.texts() })
    }

    @Test
    fun pausesSeeksFifteenSecondsEitherWayAndResumes() {
        // The stand-in's hour-long episode (Robolectric's audio runs it far faster than real time).
        listen(BookSummary(id = 505, title = "星河夜航（有声版）", type = "audio"), "第1集 失联")
        val position = { player { it.currentPosition } }
        val shown = { app.texts().first { it.endsWith(" / 60:00") || it == "0:00 / 0:00" } }
        val paused = pause()
        // ±15 s go from the page's position, which it reads from the player once a second.
        app.waitMs(1_100)
        assertEquals("${paused.formatTime()} / 60:00", shown())
        app.tap("前进15秒")
        assertTrue(app.waitFor { position() == paused + 15_000 && shown() == "${(paused + 15_000).formatTime()} / 60:00" })
        app.tap("后退15秒")
        assertTrue(app.waitFor { position() == paused })
        app.tap("播放")
        assertTrue(app.waitFor { position() > paused + 15_000 && "暂停" in app.texts() })
    }

    @Test
    fun reopeningAnEpisodeStartsWhereItWasLeft() {
        val book = BookSummary(id = 505, title = "星河夜航（有声版）", type = "audio")
        listen(book, "第1集 失联")
        val left = pause()
        val leftPlayer = player { it }
        assertTrue(app.tapUntil("返回") { "前进15秒" !in app.texts() && "书架" in app.texts() })
        // The mini player's button resumes it.
        assertTrue(app.texts().toString(), app.tapUntil("播放") { player { it.playWhenReady } })
        listen(book, "第1集 失联")
        // The new player starts at the saved position, not at 0.
        assertTrue(app.waitFor { player { it } !== leftPlayer })
        assertTrue(player { it.currentPosition } >= left)
    }

    @Test
    fun theNextEpisodePlaysWhenOneEndsAtTheChosenSpeed() {
        listen(BookSummary(id = 503, title = "深夜调频", type = "audio"), "第1期 开场")
        app.tap("1.5x")
        val speed = { PlayerRegistry.controller!!.player?.playbackParameters?.speed }
        assertTrue(app.waitFor { speed() == 1.5f })
        // The player page names the playing episode under the book's title.
        assertTrue(app.waitFor(30_000) { app.texts().let { it[it.indexOf("深夜调频") + 1] } == "第2期 老歌" })
        assertTrue(app.waitFor { speed() == 1.5f })
    }
}
