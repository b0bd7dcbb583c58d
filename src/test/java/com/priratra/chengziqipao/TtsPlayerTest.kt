package com.priratra.chengziqipao

import android.app.Application
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import playlist.PlaylistChapter

/** Robolectric's MediaPlayer keeps no playback params (speed); this one does. */
@Implements(MediaPlayer::class)
class SpeedMediaPlayerShadow : ShadowMediaPlayer() {
    private var params = PlaybackParams()

    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    protected fun setPlaybackParams(value: PlaybackParams) {
        params = value
    }
}

/** Chapters read aloud through the stand-in TTS WebSocket; the shadow MediaPlayer plays a clip for its WAV length. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [SpeedMediaPlayerShadow::class])
class TtsPlayerTest {
    // Chapter 1 brings its text; 2 and 3 are fetched from the novel API (book 730 of the stand-in catalogue)
    private val episodes = listOf(Episode(73001, "第一章", "第一段，雪夜。\n\n第二段，出城。\n第三段，归来。"), Episode(73002, "第二章"), Episode(73003, "第三章"))
    private val played = mutableListOf<String>() // clip file names, in the order they played

    @Before
    fun setUp() {
        AppContextHolder.context = ApplicationProvider.getApplicationContext<Application>()
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val file = File(ReflectionHelpers.getField<String>(source, "dataSource"))
            ShadowMediaPlayer.MediaInfo(((file.length() - 44) / 16).toInt(), 0) // 8 kHz 16-bit mono
        }
        TtsPlayer.stop(true)
        TtsPlaylist.update { TtsState() }
        val loader = ContentLoader("book", episodes, HashMap<Any, String>(), BookSummary(730, "雪城"))
        TtsPlayer.start(loader.buildPlaylist(), loader::loadContent, 0)
    }

    private fun until(what: String, check: () -> Boolean) {
        repeat(1500) {
            val name = TtsPlayer.currentPlayer?.let { shadowOf(it).dataSource }?.let { ReflectionHelpers.getField<String>(it, "dataSource") }
            if (name != null && played.lastOrNull() != File(name).name) played.add(File(name).name)
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        fail("timed out: $what ${TtsPlaylist.current()} ${TtsPlayer.currentRequestId} ${TtsPlayer.currentPlayer} $played")
    }

    @Test
    fun chapterIsSpokenChunkByChunkAtTheSpeedThenTheNextChapter() {
        TtsPlayer.setSpeed(1.5f)
        TtsPlayer.playAt(0)
        until("a clip plays") { TtsPlayer.currentPlayer?.isPlaying == true }
        assertEquals(1.5f, TtsPlayer.currentPlayer!!.playbackParams.speed)
        until("chapter 2") { TtsPlaylist.current().index == 1 && TtsPlayer.currentPlayer?.isPlaying == true }
        val first = played.map { it.substringAfterLast('_') }
        assertEquals(listOf("0.mp3", "8.mp3", "16.mp3", "0.mp3"), first)
        assertEquals(2, played.map { it.split('_')[2] }.distinct().size) // one request per chapter
        assertEquals("天亮时，他推开城门，独自走向北方的原野。", TtsPlaylist.current().text)
        until("the end of the list") { !TtsPlaylist.current().isPlaying }
        assertEquals(2, TtsPlaylist.current().index)
        assertTrue(TtsPlayer.context().cacheDir.listFiles()!!.none { it.name.startsWith("reader_tts_") })
    }

    @Test
    fun mediaSessionControlsAndSeek() {
        runBlocking { TtsPlayer.speak(episodes[0]) }
        until("playing") { TtsPlayer.currentPlayer?.isPlaying == true }
        // The session's own callback, as the system calls it (Robolectric's controllers do not reach it)
        val session = ReflectionHelpers.getField<Any>(TtsPlayer.session!!, "mImpl")
        val controls = ReflectionHelpers.callInstanceMethod<MediaSessionCompat.Callback>(session, "getCallback")
        controls.onPause()
        until("paused") { !TtsPlaylist.current().isPlaying }
        val at = TtsPlayer.progress().position
        assertFalse(TtsPlayer.currentPlayer?.isPlaying == true)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, ReflectionHelpers.callInstanceMethod<PlaybackStateCompat>(session, "getPlaybackState").state)
        controls.onPlay()
        until("resumed") { TtsPlayer.currentPlayer?.isPlaying == true }
        assertTrue(TtsPlayer.progress().position >= at)
        controls.onSkipToNext()
        until("next chapter") { TtsPlaylist.current().index == 1 && TtsPlayer.currentPlayer?.isPlaying == true }
        controls.onSkipToPrevious()
        until("previous chapter") { TtsPlaylist.current().index == 0 && TtsPlayer.currentPlayer?.isPlaying == true }
        // Seek as the speech panel does: stop, then speak again from the chosen char
        played.clear()
        TtsPlayer.stop()
        TtsPlayer.play(12, TtsPlaylist.current().text)
        until("spoken from char 12") { TtsPlayer.currentPlayer?.isPlaying == true }
        assertEquals("reader_tts_${TtsPlayer.currentRequestId}_12.mp3", played.single())
        assertTrue(TtsPlayer.progress().position in 12..15)
        controls.onStop()
        until("stopped") { TtsPlayer.currentPlayer == null }
        assertFalse(TtsPlaylist.current().isPlaying)
    }

    @Test
    fun aChapterThatFailedToLoadIsFetchedAgainNextTime() {
        val prefs = TtsPlayer.context().getSharedPreferences("welfare_config_cache", 0)
        prefs.edit().putString("NovelApi", "https://down.example").commit() // the novel API unreachable for a while
        val loader = ContentLoader("book", episodes, HashMap<Any, String>(), BookSummary(730, "雪城"))
        val chapter = loader.buildPlaylist().entries[1] as PlaylistChapter
        assertEquals(listOf("本章内容加载失败，请稍后重试"), loader.loadContent(chapter).lines)
        prefs.edit().remove("NovelApi").commit()
        assertEquals(listOf("天亮时，他推开城门，独自走向北方的原野。"), loader.loadContent(chapter).lines)
    }

    @Test
    fun failedSynthesisIsReportedAndStops() {
        TtsPlaylist.update { it.copy(ttsVoice = "nobody") } // a voice the service refuses
        TtsPlayer.playAt(1)
        until("failure") { TtsPlaylist.current().error != null }
        assertEquals("语音合成失败", TtsPlaylist.current().error)
        assertFalse(TtsPlaylist.current().isPlaying)
        assertEquals(1, TtsPlaylist.current().index)
        assertTrue(played.isEmpty())
        assertNull(TtsPlayer.currentPlayer)
    }
}
