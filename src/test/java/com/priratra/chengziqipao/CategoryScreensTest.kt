/*
 * Runs Compose UI tests under Robolectric against the explore and search screens. Each screen gets
 * a BookRepository and a callback that records every book it opens. Each test drives taps or text
 * input and polls the semantics tree until a title appears. It then checks the recorded book's id.
 */
package com.priratra.chengziqipao

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The category, search and explore pages against the stand-in server (the shell routes them). */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CategoryScreensTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Polls for up to 30 s until some node holds the text and throws on timeout, so a missing
     * title fails the test at that step.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks once without waiting, so it reflects only what is composed at that moment.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun exploreOpensACategorysBooksAndBack() {
        val opened = mutableListOf<BookSummary>()
        // The categories are fetched first (a failed fetch fails here with its cause); the page reads them from the cache.
        val repository = BookRepository().also { runBlocking { it.getCategories() } }
        rule.setContent { ExploreTabScreen(repository, {}, { opened += it }) }
        waitFor("纯爱")
        rule.onNodeWithText("小说").performClick()
        waitFor("雾城旧事")
        // The 小说 category lists 雾城旧事 and 星河夜航 but not 铁骨长歌.
        assertTrue(shown("星河夜航") && !shown("铁骨长歌"))
        rule.onNodeWithText("雾城旧事").performClick()
        // The tapped title reaches the callback exactly once, as book 1877.
        assertEquals(1877, opened.single().id)
        rule.onNodeWithText("返回").performClick()
        waitFor("纯爱")
    }

    @Test
    fun searchFindsABookAfterTwoCharacters() {
        val opened = mutableListOf<BookSummary>()
        rule.setContent { SearchScreen(BookRepository(), {}, { opened += it }) }
        rule.onNode(hasSetTextAction()).performTextInput("铁")
        // With one character and a second of clock gone by, 铁骨长歌 is not yet shown; the second
        // character below brings it.
        rule.mainClock.advanceTimeBy(1_000)
        assertTrue(!shown("铁骨长歌"))
        rule.onNode(hasSetTextAction()).performTextInput("骨")
        waitFor("铁骨长歌")
        rule.onNodeWithText("铁骨长歌").performClick()
        assertEquals(730, opened.single().id)
    }
}
