/*
 * Composes single home and bookstore composables under Robolectric with a plain Application. Each
 * gets a BookRepository and state holders owned by the test, so a test can read what a tap
 * changed. Some tests drive the UI by clicks, scrolls and the main clock. Others call the loaders
 * (BookListLoader, refreshHomeConfig, loadSectionMap) inside runBlocking and check the state they
 * fill. Expected titles are fetched from the same repository first, so the assertions follow
 * whatever the server returns.
 */
package com.priratra.chengziqipao

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Home and bookstore page composables against the stand-in server (they move to the app once the shell routes them). */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class HomeScreensTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * With substring set, a node whose text only contains the given text also counts; polls up to
     * 30 s.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * One fixed layout spec for the composables that take one.
     */
    private val spec = BookstoreLayoutSpec(true, 18.dp, 46.dp, 14, 44.dp, 390.dp, 0.dp, 0.dp, 16.dp, 12.dp, 28.dp)

    @Test
    fun homeShowsTabsBannerSectionsGridAndSearches() {
        val opened = mutableListOf<BookSummary>()
        val repo = BookRepository()
        // The recommend page's first book is fetched ahead so the test knows a title the banner
        // shows.
        val first = runBlocking { repo.loadAudioBooks(pageSize = 30, category = "recommend").items[0] }
        rule.setContent { HomeScreen(repo, { opened += it }, {}, { _, _ -> }, {}, EventTracker()) }
        waitFor("今日推荐")
        // The banner shows the recommend tab's books; tapping one opens it.
        rule.onAllNodesWithText(first.title)[0].performClick()
        assertEquals(first.id, opened.last().id)
        // Scrolls the first index-scrollable list to the 主编力荐 section; 相声评书 must then be composed.
        rule.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText("主编力荐"))
        rule.onAllNodesWithText("相声评书")[0].assertExists()
        // Another tab loads its own grid.
        rule.onNodeWithText("广播剧").performClick()
        waitFor("星河夜航（有声版）")
        // Search runs after its debounce and shows the matches only.
        rule.onNode(hasSetTextAction()).performTextInput("花园")
        waitFor("花园来信")
        // After the search, only matches stay, so the 广播剧 grid's book is gone.
        assertTrue(rule.onAllNodesWithText("星河夜航（有声版）").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun bookstoreRecommendTabShowsItsSections() {
        val repo = BookRepository()
        // BookstoreContent takes the config and books, so both are fetched before composing.
        val config = runBlocking { repo.getHomeConfig(true) }
        val books = runBlocking { repo.loadNovelBooks(pageSize = 30, tab = "recommend").items }
        val tabIndex = mutableStateOf(0)
        val query = mutableStateOf("")
        val results = mutableStateOf(emptyList<BookSummary>())
        val opened = mutableListOf<BookSummary>()
        rule.setContent {
            // The tab is read from tabIndex on each composition, so the select callback, which
            // sets tabIndex, recomposes the content with the tab picked.
            val tab = config.tabs[tabIndex.value]
            BookstoreContent(
                tab.key, repo, tab, config.tabs, { opened += it }, { i, _ -> tabIndex.value = i },
                mutableStateOf(tab.key), mutableStateOf(books), query, mutableStateOf(""), mutableStateOf(false), results,
                mutableStateOf(false), mutableStateOf(emptyMap()), mutableStateOf(tab.key), mutableStateOf(null),
                CoroutineScope(Dispatchers.Main), { _, _ -> },
            )
        }
        // Recommend tab: search hint, tabs, two-column grid, weekly card with 换一换, ranking card.
        rule.onAllNodesWithText(config.tabs[0].searchHint)[0].assertExists()
        rule.onNodeWithText("纯爱").assertExists()
        rule.onAllNodesWithText(books[0].title)[0].performClick()
        assertEquals(books[0].id, opened.last().id)
        // The feed is the node that both scrolls and scrolls to an index; performScrollToNode
        // fails if no such child exists.
        val list = rule.onNode(hasScrollAction() and hasScrollToIndexAction())
        list.performScrollToNode(hasText("换一换 ⇳"))
        rule.onNodeWithText("本周必读").assertExists()
        list.performScrollToNode(hasText("推荐榜"))
    }

    @Test
    fun searchResultsEmptyStateAndRankingCard() {
        val picked = mutableListOf<BookSummary>()
        val items = listOf(BookSummary(id = 1, title = "甲书"), BookSummary(id = 2, title = "乙书"))
        val list = mutableStateOf(emptyList<BookSummary>())
        rule.setContent { BookstoreSearchResults(list.value, { picked += it }, spec) }
        // An empty list shows the empty message; setting list.value recomposes with the two books.
        rule.onNodeWithText("没有找到相关内容").assertExists()
        list.value = items
        rule.onNodeWithText("乙书").performClick()
        assertEquals(2, picked.single().id)
    }

    @Test
    fun bannerCarouselAdvancesAndOpensItsBook() {
        val clicked = mutableListOf<Any?>()
        val banners = listOf(
            HomeConfigBanner(title = "第一张", imageUrl = "https://cdn.example/banner_image/5.jpg", targetId = 1430, targetType = "book"),
            HomeConfigBanner(title = "第二张", imageUrl = "https://cdn.example/banner_image/6.jpg", targetId = 1877, targetType = "book"),
        )
        rule.setContent { BookstoreConfigImageBannerCarousel(banners, null, { clicked += it }, spec) }
        rule.onNodeWithText("第一张").assertExists()
        // Advancing the clock 4 s moves the carousel to its second banner; waitForIdle lets the
        // change settle.
        rule.mainClock.advanceTimeBy(4_000)
        rule.waitForIdle()
        rule.onNodeWithText("第二张").assertExists()
        rule.onNodeWithText("第二张").performClick()
        // A click passes the banner's targetId, here 1877.
        assertEquals(listOf<Any?>(1877), clicked)
    }

    @Test
    fun categoryListLoadsAndShowsErrorTextOnFailure() = runBlocking {
        val loader = BookListLoader(BookRepository())
        val items = mutableStateOf(emptyList<BookSummary>())
        val error = mutableStateOf<String?>(null)
        // Only the name, the items and the error holder carry over between calls; each call gets
        // fresh holders for the other arguments.
        suspend fun load(name: String) =
            loader.loadAudio(mutableStateOf(1), mutableStateOf(true), mutableStateOf(false), mutableStateOf(name), items, mutableStateOf(false), error)
        load("广播剧")
        assertEquals(setOf(503, 505), items.value.map { it.id }.toSet())
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContextHolder.context = app
        // Setting the context makes the preference read possible. AudioApi then points at a host
        // that fails, so the next load's error starts with 真实书库连接失败：.
        app.getSharedPreferences("welfare_config_cache", 0).edit().putString("AudioApi", "https://down.example").commit()
        try {
            load("相声评书")
            assertTrue(error.value!!, error.value!!.startsWith("真实书库连接失败："))
        } finally {
            // Clears the context again even when the assertion fails.
            AppContextHolder.context = null
        }
    }

    @Test
    fun homeConfigRefreshPicksATabAndSectionsLoadTheirBooks() = runBlocking {
        val repo = BookRepository()
        val config = mutableStateOf<HomeConfig?>(null)
        // Starts at "gone"; after the refresh the selection is "recommend".
        val selected = mutableStateOf<String?>("gone")
        refreshHomeConfig(CoroutineScope(Dispatchers.Default), mutableStateOf(false), repo, config, selected, emptyList())
        assertEquals("recommend", selected.value)
        val sections = mutableStateOf<Map<String, Any?>>(emptyMap())
        val fiction = config.value!!.tabs.first { it.key == "fiction" }
        loadSectionMap(fiction, repo, sections, mutableStateOf(false))
        // The section map gets one key per section id of the fiction tab, and its first value is a
        // non-empty list.
        assertEquals(fiction.sections.map { it.id }.toSet(), sections.value.keys)
        assertTrue((sections.value.values.first() as List<*>).isNotEmpty())
    }
}
