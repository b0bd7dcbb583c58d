/*
 * Packs several UI callbacks into one function type. The kind picks the behaviour, and each branch
 * casts the three untyped slots to the types it expects. Kind 12 keeps a favourites reload
 * registered on the shared listener list for the lifetime of a disposable effect. Kind 14 seeks
 * audio from a slider fraction. Kind 15 and every other kind fill a lazy list with episode rows
 * and report clicks through the third slot.
 */
package androidx.compose.foundation

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.SwitchDispatchAction
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color

import com.priratra.chengziqipao.AppContextHolder
import com.priratra.chengziqipao.AudioPlayerController
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.EpisodeItem
import com.priratra.chengziqipao.IndexedItemMapper
import com.priratra.chengziqipao.LibraryPrefs
import com.priratra.chengziqipao.LibraryStore
import com.priratra.chengziqipao.ListIndexOrResumeAction

class SwitchDispatchCallback(val kind: Int, val first: Any?, val second: Any?, val third: Any?) : (Any?) -> Any? {
    /**
     * Builds kind 16, which falls to the else branch. The context string goes in the first slot,
     * the state in the second and the setter in the third, matching how that branch casts them.
     */
    constructor(root: MutableState<*>, ctx: String, setter: (Any?) -> Unit) : this(16, ctx, root, setter)

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            12 -> {
                arg as DisposableEffectScope
                val list = first as SnapshotStateList<*>
                val store = second as LibraryStore
                val prefs = third as LibraryPrefs
                // When invoked, kind 6 of the action clears this list and refills it with
                // favourites loaded from the store and prefs.
                val item = SwitchDispatchAction(6, list, store, prefs)
                AppContextHolder.listeners.add(item)
                // The dispose action removes the same instance that was just added to the
                // listeners.
                return arg.onDispose { AppContextHolder.listeners.remove(item) }
            }
            14 -> {
                val player = first as AudioPlayerController
                val duration = second as MutableLongState
                val progress = third as MutableLongState
                arg as Float
                // The fraction scales the total duration, so 0.25 of 200000 gives 50000. The
                // stored progress is then passed to the player, so the shown position and the seek
                // target agree.
                progress.longValue = (duration.longValue * arg).toLong()
                player.seekTo(progress.longValue)
                return Unit
            }
            15 -> {
                arg as LazyListScope
                val list = first as List<Episode>
                val playing = second as Episode?
                val onSelect = third as Function1<Episode, Unit>
                // Rows are keyed by position and episode id. The list size is read once here.
                @Suppress("UNCHECKED_CAST")
                val keys = IndexedItemMapper({ index: Int, episode: Episode -> "$index:${episode.id}" }, list, 2) as (Int) -> Any
                // For index 3 and episode id 42 the key is "3:42". The same episode at a new
                // position therefore gets a new key.
                arg.items(list.size, keys, ListIndexOrResumeAction(list, 4)) { index ->
                    // The playing episode's title shows in the accent colour.
                    val title = if (list[index] == playing) Color(0xFFE9B91F) else Color(0xFF222222)
                    EpisodeItem(list[index], index, title, Color(0xFF6F6F6F), Color(0xFFF6F6F6), Color(0xFFE9B91F)) { episode, _ -> onSelect(episode) }
                }
                return Unit
            }
            else -> {
                arg as LazyListScope
                val key = first as String
                val list = second as MutableState<List<Episode>>
                val onSelect = third as Function1<Episode, Unit>
                // The state is read once here, and every row indexes into that same list. Unlike
                // kind 15, these rows have no keys and no highlighted title.
                val contents = list.value
                arg.items(contents.size, null, ListIndexOrResumeAction(contents, 6)) { index ->
                    EpisodeItem(contents[index], index, Color(0xFF222222), Color(0xFF6F6F6F), Color(0xFFF6F6F6), Color(0xFFE9B91F)) { episode, _ -> onSelect(episode) }
                }
                return Unit
            }
        }
    }
}
