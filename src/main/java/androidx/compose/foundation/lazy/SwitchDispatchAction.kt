/*
 * Bundles several no-argument UI actions into one function type, chosen by kind. Each branch casts
 * the three untyped slots to its own types. Kind 6 reloads favourites, and kind 7 opens a book
 * from a banner or from a fallback. Kind 8 applies a text-to-speech seek, and any other kind
 * scrolls a lazy list back to its top.
 */
package androidx.compose.foundation.lazy

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.HomeConfigBanner
import com.priratra.chengziqipao.HttpClients
import com.priratra.chengziqipao.LibraryPrefs
import com.priratra.chengziqipao.LibraryStore
import com.priratra.chengziqipao.TtsPlayer
import com.priratra.chengziqipao.TtsPlaylist
import com.priratra.chengziqipao.TtsProgress
import com.priratra.chengziqipao.loadFavorites


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

class SwitchDispatchAction(val kind: Int, val first: Any?, val second: Any?, val third: Any?) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            6 -> {
                val list = first as SnapshotStateList<Any?>
                val store = second as LibraryStore
                val prefs = third as LibraryPrefs
                // Clearing before adding replaces the contents instead of appending copies of
                // favourites already in the list.
                list.clear()
                list.addAll(loadFavorites(store, prefs))
                return Unit
            }
            7 -> {
                val dispatcher = first as HomeConfigBanner?
                val book = second as Function1<BookSummary, Unit>
                val context = third as BookSummary?
                if (dispatcher != null && dispatcher.targetType == "book") {
                    dispatcher.targetId?.let { id ->
                        book(BookSummary(id, dispatcher.title))
                        return Unit
                    }
                }
                context?.let(book)
                return Unit
            }
            8 -> {
                val dispatcher = first as TtsProgress
                val close = second as MutableFloatState
                val number = third as MutableState<Boolean>
                // Map the slider fraction onto the total and clamp it to the playlist's range
                val target = (close.floatValue * dispatcher.total).toInt()
                val client: OkHttpClient = HttpClients.client
                val sheet = TtsPlaylist.current().maxPosition
                // With a fraction of 0.5 and a total of 120 the target is 60. If the maximum
                // position is 40 it becomes 40, and a negative maximum pins it to 0.
                TtsPlayer.position = target.coerceIn(0, if (sheet < 0) 0 else sheet)
                TtsPlaylist.update { it.copy(position = TtsPlayer.position) }
                // Playback always stops, then restarts at the new position only if the playlist is
                // still marked as playing.
                TtsPlayer.stop()
                if (TtsPlaylist.current().isPlaying) {
                    TtsPlayer.play(TtsPlayer.position, TtsPlaylist.current().text)
                }
                // The flag in the third slot is cleared last, after the seek has been applied.
                number.value = false
                return Unit
            }
            else -> {
                (first as CoroutineScope).launch { (second as LazyListState).scrollToItem(0) }
                return Unit
            }
        }
    }
}
