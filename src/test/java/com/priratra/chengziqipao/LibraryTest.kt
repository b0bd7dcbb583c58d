/*
 * Runs MainActivity under Robolectric and checks what reaches LibraryStore's saved lists,
 * "library_history_v1" and "library_favorites_v1", and what the shelf and history pages then show.
 * The tests call the app's handlers directly: UiStateLambda, BookshelfToggle,
 * FavoriteSyncCoroutine, savePlaybackProgress, openReader and addToHistory. They then read the
 * store back and call AppContextHolder.notifyLibraryChanged so the running shell reloads. restart
 * recreates the activity to show that the saved lists outlive it. Each test waits for 首页 before
 * acting, so the shell is up.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bookshelf (书架 tab) and the history page in the running app. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }
    /**
     * A new LibraryStore on each use; the tests compare only what it reads back.
     */
    private val store get() = LibraryStore()

    private fun restart() {
        // Recreates the activity, then waits until 首页 shows again.
        rule.activityRule.scenario.recreate()
        assertTrue(app.waitFor { app.texts().contains("首页") })
    }

    /**
     * Reads by reflection the "pending" list declared on UserBehaviorTracker's superclass. It
     * keeps the entries whose page is NOVEL_FAVORITE's pageName and formats each as "name
     * targetName", for example 收藏 长夜书.
     */
    private fun events(): List<String> = UserBehaviorTracker::class.java.superclass.getDeclaredField("pending")
        .apply { isAccessible = true }.get(UserBehaviorTracker.getInstance())
        .let { (it as List<Map<String, Any?>>).filter { e -> e["page"] == PageEvent.NOVEL_FAVORITE.pageName }.map { e -> "${e["name"]} ${e["targetName"]}" } }

    @Test
    fun aReadingPositionGoesToTheHistoryAndTheFavouriteKeepsItsProgress() {
        assertTrue(app.waitFor { app.texts().contains("首页") })
        val book = BookSummary(730, title = "铁骨长歌")
        val favorites = mutableStateListOf(book)
        val history = mutableStateListOf<BookSummary>()
        val pending = mutableStateOf<Any?>(null)
        // Saving episode 3 at 1300 writes its title to the history and its id to the favourite in
        // both the store and the list. It also sets the pending ErrorState(730, 3) and a reader
        // progress at page index 2.
        rule.runOnUiThread { UiStateLambda(favorites, store, history, mutableStateOf<Any?>(null), pending).invoke(book, Episode(3, "第三章"), 1300) }
        assertEquals(listOf(730 to "第三章"), store.readBooks("library_history_v1").map { it.id to it.lastEpisodeTitle })
        assertEquals(listOf(book.copy(lastEpisodeId = 3)), store.readBooks("library_favorites_v1").map { BookSummary(it.id, title = it.title, lastEpisodeId = it.lastEpisodeId) })
        assertEquals(3, favorites.single().lastEpisodeId)
        assertEquals(ErrorState(730, 3), pending.value)
        assertEquals(2, ReaderProgressStore.loadProgress(730)?.pageIndex)
    }

    @Test
    fun aToggledBookJoinsAndLeavesTheShelfWithItsEventAndStaysAfterARestart() {
        assertTrue(app.waitFor { app.texts().contains("首页") })
        // The last argument picks the saved type: 0 gives "audio" here, and 1 gives "reading"
        // below.
        val toggle = BookshelfToggle(mutableStateListOf(), store, EventTracker(), 0)
        toggle(BookSummary(7, coverUrl = "https://cdn.example/cover/7.jpg", title = "长夜书"))
        val saved = store.readBooks("library_favorites_v1").single()
        assertEquals("audio", saved.type)
        // A toggle that adds a book also stamps favoritedAtMillis.
        assertTrue(saved.favoritedAtMillis!! > 0)
        // The shell's favourites reload when the library changes elsewhere.
        AppContextHolder.notifyLibraryChanged()
        app.tap("书架")
        assertTrue(app.waitFor { app.texts().contains("长夜书") })
        restart()
        app.tap("书架")
        assertTrue(app.waitFor { app.texts().contains("长夜书") })
        assertTrue("its cover", rule.onAllNodesWithContentDescription("长夜书").fetchSemanticsNodes().isNotEmpty())
        // A second toggle takes it off.
        toggle(BookSummary(7, title = "长夜书"))
        // The two newest favourite events are the add, then the removal.
        assertEquals(listOf("收藏 长夜书", "取消收藏 长夜书"), events().takeLast(2))
        assertTrue(store.readBooks("library_favorites_v1").isEmpty())
        BookshelfToggle(mutableStateListOf(), store, EventTracker(), 1)(BookSummary(8, title = "短歌行"))
        assertEquals("reading", store.readBooks("library_favorites_v1").single().type)
        AppContextHolder.notifyLibraryChanged()
        assertTrue(app.waitFor { app.texts().contains("短歌行") })
        // 编辑 then 删除 takes the book off the shelf and out of the store.
        app.tap("编辑")
        app.tap("删除")
        assertTrue(app.waitFor { !app.texts().contains("短歌行") })
        assertTrue(store.readBooks("library_favorites_v1").isEmpty())
    }

    @Test
    fun aFavouriteGetsItsCachedCoverBack() {
        assertTrue(app.waitFor { app.texts().contains("首页") })
        val url = "https://books.example/book/9"
        store.saveFavorites(listOf(BookSummary(9, coverUrl = "https://cdn.example/cover/9.jpg", title = "冷月", sourceUrl = url)))
        AppContextHolder.notifyLibraryChanged()
        // Leaving the shell caches each favourite's cover by its source URL.
        restart()
        // Saved again without a cover; the shell fills coverUrl back from its cache for this
        // sourceUrl.
        store.saveFavorites(listOf(BookSummary(9, title = "冷月", sourceUrl = url)))
        AppContextHolder.notifyLibraryChanged()
        assertTrue(app.waitFor { store.readBooks("library_favorites_v1").single().coverUrl == "https://cdn.example/cover/9.jpg" })
    }

    @Test
    fun aSavedBookGetsItsCoverAndDescriptionFilledIn() {
        assertTrue(app.waitFor { app.texts().contains("首页") })
        val url = "https://books.example/book/5"
        // The favourite is keyed by its URL's hashCode, with nothing else filled in.
        store.saveFavorites(listOf(BookSummary(url.hashCode(), sourceUrl = url)))
        app.tap("书架")
        // The URL and cover are passed padded with spaces, and the saved values come out trimmed.
        // The sync sets title, cover and description, type "reading", source "welfare", and
        // ApiConfig's cover for the URL.
        runBlocking { FavoriteSyncCoroutine(1, " $url ", "雪夜行", " https://cdn.example/cover/5.jpg ", "一段简介").invokeSuspend() }
        assertTrue("the shelf reloads", app.waitFor { app.texts().contains("雪夜行") })
        val book = store.readBooks("library_favorites_v1").single()
        assertEquals(listOf("https://cdn.example/cover/5.jpg", "一段简介", "reading", "welfare"), listOf(book.coverUrl, book.description, book.type, book.source))
        assertEquals("https://cdn.example/cover/5.jpg", ApiConfig.getBookCover(url))
        // What the favourite has already stays.
        runBlocking { FavoriteSyncCoroutine(1, url, "别名", "https://cdn.example/cover/6.jpg", "").invokeSuspend() }
        // The second sync leaves the saved favourite equal to the first result.
        assertEquals(book, store.readBooks("library_favorites_v1").single())
    }

    @Test
    fun listeningAndReadingGoToTheHistoryPageNewestFirstAndAnEntryCanBeRemoved() {
        val history = mutableStateListOf<BookSummary>()
        val favorites = mutableStateListOf(BookSummary(1, title = "听书甲"))
        val book = mutableStateOf<BookSummary?>(BookSummary(1, title = "听书甲"))
        val episode = mutableStateOf<Episode?>(Episode(11, "第一集"))
        val savedAt = mutableStateOf(0L)
        // The first save writes 5000 of 60000 ms to both lists and records when it saved.
        savePlaybackProgress(history, store, favorites, book, episode, savedAt, 5_000L, 60_000L, false)
        // Within 3 s a save is skipped unless forced.
        savePlaybackProgress(history, store, favorites, book, episode, savedAt, 9_000L, 60_000L, false)
        // Both lists still hold 5000, the skipped 9000 never reached them.
        assertEquals(5_000L, store.readBooks("library_history_v1").single().lastPlaybackPositionMs)
        assertEquals(5_000L, store.readBooks("library_favorites_v1").single().lastPlaybackPositionMs)
        // Opening the reader puts 读书乙 in the history ahead of 听书甲.
        openReader(history, BookSummary(2, title = "读书乙"), Episode(21, "第三章"), store, favorites, mutableStateOf(MainTabsPage), mutableStateOf(null))
        restart()
        app.tap("我的")
        app.tap("浏览历史")
        assertTrue(app.waitFor { app.texts().contains("读书乙") })
        val texts = app.texts()
        assertTrue(texts.indexOf("读书乙") < texts.indexOf("听书甲"))
        // The listened entry shows its episode with position and length: 5000 ms and 60000 ms read
        // 0:05/1:00.
        assertTrue(texts.contains("第一集 0:05/1:00"))
        // 删除 removes 读书乙, leaving only 听书甲 in the store.
        app.tap("删除")
        assertTrue(app.waitFor { !app.texts().contains("读书乙") })
        assertEquals(listOf("听书甲"), store.readBooks("library_history_v1").map { it.title })
        // At most 200 are kept, the newest.
        (1..205).forEach { addToHistory(history, BookSummary(100 + it, title = "书$it")) }
        store.saveHistory(history)
        // After 205 more adds the list is cut to 200 with 书205 first; the oldest, 书1 among them,
        // are dropped.
        assertEquals("书205", store.readBooks("library_history_v1").also { assertEquals(200, it.size) }.first().title)
        assertFalse(store.readBooks("library_history_v1").any { it.title == "书1" })
    }
}
