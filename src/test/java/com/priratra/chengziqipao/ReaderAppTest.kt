package com.priratra.chengziqipao

import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import reader.PagerView

/** The reader in the running app: a novel opened from its detail page, and listened to from the reader. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReaderAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }

    @Test
    fun opensANovelAtItsSavedChapterAndListensFromThatChapter() {
        ReaderProgressStore.saveProgress(ReaderProgressState(730, 73002, "第二章 出城", 0, 0, 1L))
        val book = BookSummary(id = 730, title = "铁骨长歌", type = "reading")
        assertTrue(app.waitFor { app.texts().contains("书架") })
        rule.runOnUiThread { LibraryStore().saveFavorites(listOf(book)); AppContextHolder.notifyLibraryChanged() }
        app.tap("书架")
        app.tap(book.title)
        assertTrue(app.waitFor { app.texts().contains("开始阅读") })
        app.tap("开始阅读")
        val pager = { app.views().filterIsInstance<PagerView>().firstOrNull() }
        assertTrue(app.waitFor(30_000) { pager()?.getPageText()?.startsWith("第二章 出城") == true })
        assertEquals(2, pager()!!.curChapIndex)
        // 听书 listens behind the rewarded ad, on the player page.
        rule.runOnUiThread { app.views().filterIsInstance<TextView>().first { it.text == "听书" }.performClick() }
        assertTrue(app.waitFor { "观看广告收听" in app.texts() })
        app.tap("观看广告收听")
        // The chapters' narration plays on to the last chapter (which chapter the reader hands on: ReaderTest).
        assertTrue(app.waitFor(30_000) {
            app.texts().let { it[it.indexOf("铁骨长歌") + 1] == "第三章 归来" && "音频播放失败，请尝试重新播放" !in it }
        })
        // The player's 阅读原文 opens the reader again (the page the player came from); back then leaves it for the tabs.
        app.tap("阅读原文")
        assertTrue(app.waitFor(30_000) { pager()?.getPageText().orEmpty().isNotEmpty() && "加载中..." !in app.texts() })
        app.back()
        assertTrue(app.waitFor { "书架" in app.texts() && pager() == null })
    }
}
