/*
 * Runs BookRepository under Robolectric with a real Application, against the server that
 * HttpClients reaches. Most tests fetch with one instance, then build a new BookRepository and
 * read the same value from its cached getters, which shows the result was stored where a fresh
 * instance finds it. The tests cover the home and listen configs, categories, paged audio and
 * novel lists, section URLs, search fallbacks, detail with a fallback host and refresh, episode
 * media, the warm-up and the system info.
 */
package com.priratra.chengziqipao

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** BookRepository's jobs against the stand-in server; a second instance reads only the prefs caches. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookRepositoryTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // Repository code reads its context through AppContextHolder.
        AppContextHolder.context = app
    }

    @Test
    fun homeListenConfigsAndCategories() = runBlocking {
        val repo = BookRepository()
        // refresh = true fetches from the server; a new instance then gets the same config from
        // getCachedHomeConfig.
        val home = repo.getHomeConfig(refresh = true)
        assertTrue(home.tabs.isNotEmpty() && home.tabs.all { it.key.isNotBlank() && it.sections.isNotEmpty() })
        assertEquals(home, BookRepository().getCachedHomeConfig())
        // An HTML page in place of the file: its first href (with &amp;) leads to the file.
        assertEquals(home, repo.fetchHomeConfig("https://gitee.com/example-user/example-repo/blob/master/app_home_config.json"))
        val listen = repo.getListenConfig(refresh = true)
        assertTrue(listen.items.isNotEmpty() && listen.items.all { it.title.isNotBlank() || it.linkedBook != null })
        // refresh = false on a new instance must return the cached listen config unchanged.
        assertEquals(listen, BookRepository().getListenConfig(refresh = false))
        assertTrue(repo.getCategories().all { it.id.isNotBlank() && it.name.isNotBlank() })
    }

    @Test
    fun audioAndNovelPagesAreCached() = runBlocking {
        val repo = BookRepository()
        val first = repo.loadAudioBooks(page = 1, pageSize = 2, category = "recommend")
        // Pages 1 and 2 of size 2 share no book. The cache lookup by page size 2 and category
        // returns page 1, not the later page 2.
        val second = repo.loadAudioBooks(page = 2, pageSize = 2, category = "recommend")
        assertEquals(2, first.items.size)
        assertTrue(first.hasMore && second.page == 2 && first.items.intersect(second.items.toSet()).isEmpty())
        assertEquals(first, BookRepository().getCachedAudioBooks(2, "recommend"))
        val novels = repo.loadNovelBooks(pageSize = 3, genre = "fiction")
        assertTrue(novels.items.isNotEmpty() && novels.items.size <= 3)
        assertEquals(novels, BookRepository().findCachedBooks(3, genre = "fiction"))
        // A genre that was never loaded has no cache entry.
        assertNull(BookRepository().findCachedBooks(3, genre = "danmei"))
        // The pool holds every novel loaded so far.
        assertTrue(BookRepository().getCachedNovelPool().map { it.id }.containsAll(novels.items.map { it.id }))
    }

    @Test
    fun sectionBooksFromConfigUrl() = runBlocking {
        val repo = BookRepository()
        val url = repo.getHomeConfig(refresh = true).tabs.flatMap { it.sections }.first { it.apiUrl.isNotBlank() }.apiUrl
        // The section's URL comes from the home config, and its books are cached under that URL.
        val books = repo.fetchBooksFromUrl(url, refresh = true)
        assertTrue(books.items.isNotEmpty())
        assertEquals(books, BookRepository().getCachedBooks(url))
    }

    @Test
    fun searchWithFallbacks() = runBlocking {
        val repo = BookRepository()
        // A blank query returns no items.
        assertTrue(repo.searchBooks("  ", 1, 10).items.isEmpty())
        val book = repo.loadNovelBooks(pageSize = 5, tab = "recommend").items.first { it.title.length >= 2 }
        assertTrue(repo.searchBooks(book.title, 1, 10).items.any { it.id == book.id })
        // The title's characters reversed: no server search finds it, the scan of the category lists does.
        val scrambled = book.title.reversed()
        assertTrue(repo.searchAcrossCategories(scrambled, 10).any { it.id == book.id })
        assertTrue(repo.searchBooks(scrambled, 1, 10).items.any { it.id == book.id })
    }

    @Test
    fun detailWithFallbackHostAndRefresh() = runBlocking {
        // single() also asserts that exactly one book came back.
        val id = BookRepository().loadNovelBooks(pageSize = 1, tab = "recommend").items.single().id
        // The configured novel host does not answer, so the detail comes from the fallback host.
        app.getSharedPreferences("welfare_config_cache", 0).edit().putString("NovelApi", "https://down.example/").commit()
        val repo = BookRepository()
        val detail = repo.getBookDetailWithFallback(id)
        assertTrue(detail.id == id && detail.chapters.isNotEmpty())
        try {
            repo.getBookDetail(999_999)
            // An unknown id must throw; any Exception type passes.
            fail()
        } catch (expected: Exception) {
        }
        // Without the override, refreshBook's hint must succeed and carry the same title, and the
        // stored detail must equal the one from the fallback host.
        app.getSharedPreferences("welfare_config_cache", 0).edit().remove("NovelApi").commit()
        val hint = repo.refreshBook(id)
        assertTrue(hint.ok)
        assertEquals(detail.title, hint.title)
        assertEquals(detail, repo.findBookDetail(id))
    }

    @Test
    fun episodeResolvesToPlayableMedia() = runBlocking {
        val repo = BookRepository()
        val bookId = repo.loadAudioBooks(pageSize = 1, category = "recommend").items.single().id
        val episode = repo.getAudioBookDetail(bookId).chapters.first()
        val media = repo.resolveEpisode(episode.id, refresh = false)
        // The media URL itself is fetched; more than 1000 bytes shows it returned a body and not
        // an empty or short reply.
        val bytes = HttpClients.client.newCall(Request.Builder().url(media.mediaUrl).build()).execute().use { it.body!!.bytes() }
        assertTrue(bytes.size > 1000)
        try {
            // An unknown episode with refresh = true must throw an AudioApiException carrying HTTP
            // status 404.
            repo.resolveEpisode(999_999, refresh = true)
            fail()
        } catch (e: AudioApiException) {
            assertEquals(404, e.status)
        }
    }

    @Test
    fun warmUpFillsTheCaches() = runBlocking {
        BookRepository().warmUp()
        val later = BookRepository()
        assertNotNull(later.getCachedHomeConfig())
        // The cached getters are queried with page sizes 30 and 50, the sizes the warm-up is
        // expected to have used, since the caches are keyed by them.
        assertNotNull(later.getCachedAudioBooks(30, "recommend"))
        assertNotNull(later.findCachedBooks(30, tab = "recommend"))
        assertNotNull(later.findCachedBooks(50, genre = "fiction"))
        // The first tab's first section that has a URL must also have its books cached.
        val sectionUrl = later.getCachedHomeConfig()!!.tabs.first().sections.first { it.apiUrl.isNotBlank() }.apiUrl
        assertNotNull(later.getCachedBooks(sectionUrl))
        assertFalse(later.getCachedNovelPool().isEmpty())
    }

    @Test
    fun systemInfo() = runBlocking {
        val info = BookRepository().getSystemInfo()
        // The app id, the key and the primary ad units must all be present.
        assertTrue(info.appId.isNotBlank() && info.appKey.isNotBlank() && info.primaryAdUnits.isNotEmpty())
    }
}
