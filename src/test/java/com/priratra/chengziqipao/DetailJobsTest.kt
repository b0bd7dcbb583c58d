/*
 * Calls the detail page's jobs directly instead of composing them: BookDetailEnsureTask filling
 * shared state holders, EpisodeTextLoader turning a chapter page into text, PlayBookStarter
 * handing a web chapter to the TTS playlist, and resolveResumePositionMs choosing a saved
 * position. setUp puts the application context in AppContextHolder before each test, and the
 * playback test reads it back from there. The tests run inside runBlocking and pass its scope to
 * the job that takes one.
 */
package com.priratra.chengziqipao

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The detail page's load, an episode's text from its page, and listening to a web novel's chapter, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DetailJobsTest {
    /**
     * Page of book 730; chapter N's page is this URL followed by /N.html.
     */
    private val site = "https://www.tushumi.cc/shu/730"

    @Before
    fun setUp() {
        AppContextHolder.context = ApplicationProvider.getApplicationContext()
    }

    @Test
    fun detailPageLoadShowsTheBookOrRetriesThenTheErrorWithTheBookId() = runBlocking {
        val error = mutableStateOf<String?>(null)
        val loading = mutableStateOf(false)
        val request = mutableStateOf<Any?>(null)
        val detail = mutableStateOf<BookDetail?>(null)
        // The same four state holders are passed to both loads, so the second load's effects are
        // read from the values the first one left.
        BookDetailEnsureTask(730, error, loading, request, BookRepository(), detail).load(this)
        // A loaded book's chapters come out with sort orders 0, 1, 2.
        assertEquals(listOf(0, 1, 2), detail.value!!.chapters.map { it.sortOrder })
        // A failing id 9999 clears detail, ends loading, puts the id on the error's second line
        // and records ReaderTarget(9999, null) as the request.
        BookDetailEnsureTask(9999, error, loading, request, BookRepository(), detail).load(this)
        assertTrue(error.value!!.startsWith("详情加载失败，请稍后重试\nbookId=9999\n"))
        assertNull(detail.value)
        assertFalse(loading.value)
        assertEquals(ReaderTarget(9999, null), request.value)
    }

    @Test
    fun episodeTextComesFromItsSourcePage() = runBlocking {
        var text: String? = null
        val episode = Episode(1, "第一章 雪夜", sourcePageUrl = "$site/1.html")
        // The lambda's fourth argument receives the text: paragraphs start with full-width spaces
        // and end with a blank line.
        EpisodeTextLoader({ _, _, _, loaded -> text = loaded }, BookSummary(730, "铁骨长歌"), emptyList(), 0, episode).load()
        assertEquals("　　雪下了一整夜，\n\n　　城墙上的火把一盏盏熄灭。\n\n", text)
    }

    @Test
    fun listeningToAWebNovelChapterReadsItAloudFromTheSavedPage() = runBlocking {
        ApiConfig.playbackRequestHandler = null
        val chapters = (1..3).map { Episode(it, "第${it}章", sourcePageUrl = "$site/$it.html") }
        // Starts chapter index 1, given its link 第2章. Afterwards the playlist is at index 1,
        // playing from position 0, and its text contains 城门.
        val starter = PlayBookStarter(
            AppContextHolder.context!!, BookSummary(730, "铁骨长歌"), chapters, 1, emptyMap(),
            ChapterLink("第2章", "$site/2.html"), "", mutableStateOf(0),
        )
        starter.start()
        val state = TtsPlaylist.current()
        assertTrue(state.text, state.text.contains("城门"))
        assertEquals(1, state.index)
        assertTrue(state.isPlaying)
        assertEquals(0, state.position)
        // Stops the speech this test started.
        TtsPlayer.stop(true)
    }

    @Test
    fun resumePositionIsTheSameEpisodesSavedOneFromTheBookThenHistoryThenFavourites() {
        val episode = Episode(id = 7, title = "第2集 旧街", sourcePageUrl = "https://x.example/2")
        val book = BookSummary(id = 501, title = "雨夜电台")
        val history = mutableStateListOf(book.copy(lastEpisodeId = 7, lastPlaybackPositionMs = 1200))
        val favorites = mutableStateListOf(book.copy(lastEpisodeTitle = "旧街", lastPlaybackPositionMs = 900))
        // The history entry matches by episode id 7, and its 1200 wins over the favourite's 900.
        assertEquals(1200L, resolveResumePositionMs(history, favorites, book, episode))
        history[0] = history[0].copy(lastPlaybackPositionMs = 0)
        // With the history's position at 0, the favourite matched by the title 旧街, which 第2集 旧街
        // contains, gives 900.
        assertEquals(900L, resolveResumePositionMs(history, favorites, book, episode))
        // Episode 8 matches neither entry by id or title, so the result is 0.
        assertEquals(0L, resolveResumePositionMs(history, favorites, book, Episode(id = 8, title = "第3集 路灯")))
        // A saved web episode (id 0) is keyed by its page URL's hash.
        val saved = book.copy(lastEpisodeId = "https://x.example/2".hashCode(), lastPlaybackPositionMs = 500)
        assertEquals(500L, resolveResumePositionMs(history, favorites, saved, episode.copy(id = 0)))
        // Saved by its id, an episode is not one whose title only holds its title.
        val first = book.copy(lastEpisodeId = 101, lastEpisodeTitle = "第1集", lastPlaybackPositionMs = 700)
        assertEquals(0L, resolveResumePositionMs(mutableStateListOf(first), mutableStateListOf(), book, Episode(id = 102, title = "第1集（下）")))
    }
}
