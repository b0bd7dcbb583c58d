package com.priratra.chengziqipao

import androidx.compose.animation.core.SwitchDispatchFunction1
import androidx.compose.animation.core.SwitchDispatchThunk
import androidx.compose.runtime.mutableStateOf
import androidx.media3.exoplayer.ExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app jobs of the lambda groups that no screen test reaches. */
@RunWith(RobolectricTestRunner::class)
class DispatchKindsTest {
    @Test
    fun removeFromShelfPlayADetailOpenABookAndSetTheSpeed() {
        // Kind 13: the entry leaves the shelf and the state is cleared.
        val store = LibraryStore()
        store.saveFavorites(listOf(BookSummary(3, title = "甲"), BookSummary(4, title = "乙")))
        val selected = mutableStateOf<Any?>(BookSummary(3, title = "甲"))
        SwitchDispatchThunk(BookSummary(3, title = "甲"), selected, 13)()
        assertEquals(listOf("乙"), store.readBooks("library_favorites_v1").map { it.title })
        assertNull(selected.value)

        // Kind 17: the detail plays as audio from its first chapter.
        var played: Pair<Any?, Any?>? = null
        val detail = BookDetail(5, "丙", chapters = listOf(Episode(51, "一"), Episode(52, "二")))
        SwitchDispatchThunk({ book: Any?, episode: Any? -> played = book to episode }, detail, 17)()
        assertEquals("audio" to 51, (played!!.first as BookSummary).type to (played!!.second as Episode).id)

        // Kind 8: only audio with a source URL takes its summary to the book page.
        val page = mutableStateOf<Any?>(null)
        val audio = BookSummary(6, title = "丁", sourceUrl = "https://books.example/6", type = "audio")
        SwitchDispatchThunk(audio, page, 8)()
        assertEquals(BookPage("audio", audio, 6), page.value)
        SwitchDispatchThunk(audio.copy(sourceUrl = " "), page, 8)()
        assertEquals(BookPage("audio", null, 6), page.value)

        // SDF1 kind 22: the speed state and the player follow the slider.
        val controller = AudioPlayerController()
        controller.player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        val speed = mutableStateOf<Any?>(1f)
        SwitchDispatchFunction1(controller, speed, 22)(1.5f)
        assertEquals(1.5f, speed.value)
        assertEquals(1.5f, controller.player.playbackParameters.speed)
        controller.player.release()
    }
}
