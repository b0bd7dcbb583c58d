package com.priratra.chengziqipao

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import reader.PagerView

/** The shell's page router (PageRouter) in the running app: each page opens by taps from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RouterTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }

    private fun shows(vararg texts: String) =
        assertTrue("${texts.joinToString()} in ${app.texts()}", app.waitFor(20_000) { app.texts().containsAll(texts.toList()) })

    @Test
    fun everyPageOpensByTaps() {
        // A web book that a welfare page left in the history: its detail page, then its source page.
        shows("首页")
        rule.runOnUiThread {
            LibraryStore().saveHistory(listOf(BookSummary(id = 77, title = "网文甲", source = "welfare", sourceUrl = "https://books.example/book/7", type = "reading")))
        }
        // Home: an author line opens the search page, a section's 更多 its category page.
        shows("今日推荐")
        app.tap("主播阿远")
        shows("返回", "搜索")
        app.tap("返回")
        app.tap("更多 >")
        shows("返回")
        app.tap("返回")
        // An audio book's page, its episode behind the rewarded-ad dialog, the player, and back to its page from the title.
        app.tap("雨夜电台")
        shows("雨夜电台", "第1集 雨声")
        app.tap("第1集 雨声")
        app.tap("观看广告收听")
        shows("后退15秒", "下一集")
        // The player's title (the one clickable 雨夜电台 node; the covers show the title too).
        assertTrue("the book's page again", (1..5).any {
            runCatching { rule.onAllNodes(hasText("雨夜电台") and hasClickAction(), useUnmergedTree = true).onFirst().performClick() }
            app.waitFor(3_000) { !app.texts().contains("后退15秒") && app.texts().contains("第1集 雨声") }
        })
        // The bookstore's novel: its book page, then a chapter in the reader.
        app.tap("书城")
        shows("纯爱")
        app.type("铁骨")
        // The search results replace the tab's list: the book is tapped once they stand.
        shows("铁骨长歌")
        app.waitMs(1500)
        app.tap("铁骨长歌")
        shows("开始阅读", "第一章 雪夜")
        app.tap("第一章 雪夜")
        assertTrue("the reader", app.waitFor(30_000) { app.views().any { it is PagerView } })
        // Back does what each page's 返回 does: the reader returns to the book page, the book page to the tabs.
        app.back()
        shows("开始阅读")
        app.back()
        shows("纯爱")
        assertTrue(app.views().none { it is PagerView })
        // The bookshelf, the history, the web book's detail and source pages.
        app.tap("书架")
        app.tap("浏览历史")
        app.tap("网文甲")
        app.tap("阅读原文")
        shows("来源：https://books.example/book/7")
        app.back()
        app.tap("我的")
        shows("个性化推荐")
    }
}
