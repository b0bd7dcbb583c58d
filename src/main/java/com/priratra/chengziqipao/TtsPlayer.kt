package com.priratra.chengziqipao

import android.content.Context
import android.media.MediaPlayer
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import playlist.PlaylistChapter
import playlist.Playlist

/** What is being read aloud: the chapter's text, its entry in the list, the spoken position (chars) and speed. */
data class TtsState(
    val text: String = "",
    @JvmField val index: Int = 0,
    val title: String = "",
    val position: Int = 0,
    val isPlaying: Boolean = false,
    val speed: Float = 1f,
    val ttsVoice: String = "zh-CN-XiaoxiaoNeural",
    val error: String? = null,
) {
    val maxPosition: Int get() = text.length - 1
}

/** Spoken position and text length, in chars. */
data class TtsProgress(val position: Int, val total: Int)

/** A synthesized clip of a chunk, cached in a file until it is played. */
class AudioFile(val item: SpeechChunk, val file: File)

/** The speech state that the screens show and the player updates. */
object TtsPlaylist {
    private val state = MutableStateFlow(TtsState())

    @JvmStatic
    fun current(): TtsState = state.value

    fun update(change: (TtsState) -> TtsState) = state.update(change)
}

/** Splits a text into its paragraphs (non-blank lines, trimmed). */
object ParagraphSplitter {
    fun split(text: String): List<String> = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
}

/**
 * Reads chapters aloud through the online TTS: a chapter's text is cut into paragraphs, each synthesized over the
 * speech WebSocket into a cached file ([writeTtsAudioCache]) and played in order ([PlayAudioCoroutine]); after the
 * last one the next entry of the list follows. A request id marks the current speech; a newer one retires it.
 */
object TtsPlayer {
    private const val SPEECH_URL = "wss://speech.example/tts/v1"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    var currentRequestId = 0L
    @Volatile
    var currentPlayer: MediaPlayer? = null
    @Volatile
    var currentItem: SpeechChunk? = null
    var position = 0
    var session: MediaSessionCompat? = null
        private set
    private var list: Playlist? = null
    private var load: (PlaylistChapter) -> PlaylistChapter = { it }

    fun context(): Context = AppContextHolder.context!!

    @JvmStatic
    fun timestamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())

    /** Sets the list to read (a book's chapters or episodes) and how an entry gets its text, at entry [index]. */
    fun start(playlist: Playlist, loadText: (PlaylistChapter) -> PlaylistChapter, index: Int) {
        list = playlist
        load = loadText
        TtsPlaylist.update { it.copy(index = index) }
    }

    /** Speaks the list's entry of [episode] (by id or page url) from its start. */
    @JvmStatic
    suspend fun speak(episode: Episode) {
        speakAt(list?.entries?.indexOfFirst { it.id == episode.id.toString() || it.id == episode.sourcePageUrl } ?: -1)
    }

    fun playAt(index: Int) {
        scope.launch { speakAt(index) }
    }

    private suspend fun speakAt(index: Int) {
        val item = list?.entries?.getOrNull(index) as? PlaylistChapter ?: return
        stop()
        val request = currentRequestId
        val text = withContext(Dispatchers.IO) { load(item) }.lines.joinToString("\n")
        if (request != currentRequestId) return
        TtsPlaylist.update { it.copy(index = index, title = item.title) }
        play(0, text)
    }

    /** Reads [text] aloud from char [from]. */
    fun play(from: Int, text: String) {
        val request = ++currentRequestId
        position = from
        currentItem = null
        TtsPlaylist.update { it.copy(text = text, position = from, isPlaying = true, error = null) }
        ensureMediaSession()
        refresh()
        val clips = Channel<AudioFile>(2)
        scope.launch(Dispatchers.IO) { writeTtsAudioCache(chunks(text, from), request, clips) }
        scope.launch { PlayAudioCoroutine(clips, request).run() }
    }

    /** Paragraphs of [text] from char [from] on, each with its offset in the text. */
    private fun chunks(text: String, from: Int): List<SpeechChunk> =
        Regex("[^\n]+").findAll(text).filter { it.range.last >= from && it.value.isNotBlank() }
            .map { if (it.range.first >= from) SpeechChunk(it.value, it.range.first) else SpeechChunk(it.value.substring(from - it.range.first), from) }
            .filter { it.text.isNotBlank() }.toList()

    fun pause() {
        val player = currentPlayer
        if (player != null && player.isPlaying) player.pause() else stop()
        TtsPlaylist.update { it.copy(isPlaying = false, position = progress().position) }
        refresh()
    }

    /** Resumes the paused clip, or reads again from the spoken position. */
    fun play() {
        val player = currentPlayer
        if (TtsPlaylist.current().isPlaying) return
        if (player != null) {
            player.start()
            TtsPlaylist.update { it.copy(isPlaying = true) }
            refresh()
        } else {
            play(TtsPlaylist.current().position, TtsPlaylist.current().text)
        }
    }

    /** Ends the current speech; [end] also marks reading as stopped (otherwise the caller starts a new one). */
    @JvmOverloads
    fun stop(end: Boolean = false) {
        currentRequestId++
        currentPlayer?.let { if (it.isPlaying) it.pause() }
        currentPlayer = null
        if (end) {
            TtsPlaylist.update { it.copy(isPlaying = false) }
            refresh()
            session?.isActive = false
        }
    }

    fun setSpeed(speed: Float) {
        TtsPlaylist.update { it.copy(speed = speed) }
        currentPlayer?.takeIf { it.isPlaying }?.let { it.playbackParams = it.playbackParams.setSpeed(speed) }
    }

    /** The spoken position: the playing chunk's offset plus the played part of its clip. */
    fun progress(): TtsProgress {
        val state = TtsPlaylist.current()
        val item = currentItem
        val player = currentPlayer
        var at = state.position
        if (item != null && player != null) {
            at = item.charOffset + runCatching { item.text.length * player.currentPosition / player.duration.coerceAtLeast(1) }.getOrDefault(0)
        }
        return TtsProgress(at, state.text.length)
    }

    /** The current speech read its last clip: on to the next entry, or, with nothing spoken, a failed synthesis. */
    fun onPlaybackFinished() {
        if (currentItem == null) {
            TtsPlaylist.update { it.copy(isPlaying = false, error = "语音合成失败") }
            refresh()
        } else if (TtsPlaylist.current().index + 1 < (list?.entries?.size ?: 0)) {
            playAt(TtsPlaylist.current().index + 1)
        } else {
            stop(true)
        }
    }

    /** Publishes the state to the media session (lock screen, headset). */
    fun refresh() {
        val state = TtsPlaylist.current()
        val session = session ?: return
        session.setMetadata(MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, state.title)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, state.text.length.toLong()).build())
        session.setPlaybackState(PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_STOP)
            .setState(if (state.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED, progress().position.toLong(), state.speed)
            .build())
    }

    fun ensureMediaSession(): MediaSessionCompat = session?.also { it.isActive = true }
        ?: MediaSessionCompat(context(), "MicrosoftReaderTts").also {
            it.setCallback(TtsMediaSessionCallback())
            it.isActive = true
            session = it
        }

    /** Synthesizes [text] with [voice] over the speech WebSocket; empty when the exchange gave no audio. */
    fun synthesize(requestId: Long, text: String, voice: String): ByteArray {
        if (requestId != currentRequestId) return ByteArray(0)
        val audio = ByteArrayOutputStream()
        val done = CountDownLatch(1)
        val ssml = "<speak version='1.0' xmlns='http://www.w3.org/2001/10/synthesis' xml:lang='zh-CN'>" +
            "<voice name='$voice'>${TextUtils.htmlEncode(text)}</voice></speak>"
        val request = Request.Builder().url("$SPEECH_URL?ConnectionId=${UUID.randomUUID().toString().replace("-", "")}").build()
        val socket = HttpClients.client.newWebSocket(request, EdgeTtsListener(ssml, audio, done))
        if (!done.await(30, TimeUnit.SECONDS)) socket.cancel()
        return audio.toByteArray()
    }
}
