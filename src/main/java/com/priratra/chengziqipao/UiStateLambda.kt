/*
 * Uses one `Function3` class as three different callbacks, selected by `kind`, with the captured
 * values held in `list` and the slots `first` to `fourth`. Kind 0 handles opening a book episode:
 * it saves reading progress, updates history and the matching favorite, and sets the loading and
 * error states. Kind 1 and every other kind are lazy-list item bodies that receive the item scope,
 * the `Composer` and a changed mask. Kind 1 draws `BookstoreWeeklyMustRead`, and the other kinds
 * draw `SectionModule`. The slot casts in `invoke` hold only when the constructor arguments match
 * the kind.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.ArrayList

/**
 * The slots are untyped, so a mismatched constructor call surfaces as a `ClassCastException` in
 * `invoke`, not at construction.
 */
class UiStateLambda private constructor(
    private val kind: Int,
    private val list: List<Any?>,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * Kind 0 stores items (the history) in list, favorites in first, settings in second, the loading state in
     * third and the error state in fourth.
     */
    constructor(
        favorites: SnapshotStateList<BookSummary>,
        settings: LibraryStore,
        items: SnapshotStateList<BookSummary>,
        loadingState: MutableState<Any?>,
        errorState: MutableState<Any?>,
    ) : this(0, items, favorites, settings, loadingState, errorState)

    /**
     * The argument order differs from the primary constructor, and `kind` comes last. This form is
     * used for kind 1 and the other composable kinds.
     */
    constructor(
        first: Any?,
        list: List<Any?>,
        second: Function<*>,
        third: Any?,
        fourth: Function1<*, *>,
        kind: Int,
    ) : this(kind, list, first, second, third, fourth)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            0 -> {
                val favorites = first as SnapshotStateList<BookSummary>
                val settings = second as LibraryStore
                val items = list as SnapshotStateList<BookSummary>
                val loadingState = third as MutableState<Any?>
                val errorState = fourth as MutableState<Any?>
                val book = p1 as BookSummary
                val episode = p2 as Episode?
                val preferredPositionMs = p3 as Int

                // Example: id 0 with page URL u gives `u.hashCode()`; id 7 gives 7; no id and a
                // blank URL gives null.
                val resumeId = if (episode?.id != null && episode.id > 0) {
                    episode.id
                } else if (!episode?.sourcePageUrl.isNullOrBlank()) {
                    episode?.sourcePageUrl.hashCode()
                } else {
                    null
                }
                val readerSettings = TtsPlaylist.current()
                val updatedAtMillis = System.currentTimeMillis()
                // Progress is stored only for a positive book id with an episode, while history
                // and favorites below are updated in every case.
                if (book.id > 0 && episode != null) {
                    ReaderProgressStore.saveProgress(
                        ReaderProgressState(
                            book.id,
                            resumeId,
                            episode.title,
                            preferredPositionMs,
                            (preferredPositionMs.coerceAtLeast(0) / 650).coerceAtLeast(0),
                            updatedAtMillis,
                        ),
                    )
                }
                val updated = book.copy(
                    lastEpisodeTitle = episode?.title,
                    lastListenedAtMillis = updatedAtMillis,
                    lastEpisodeId = resumeId,
                    lastEpisodeSourcePageUrl = episode?.sourcePageUrl,
                    lastPlaybackPositionMs = estimateDurationMs(readerSettings.speed, preferredPositionMs),
                    lastPlaybackDurationMs = estimateDurationMs(readerSettings.speed, readerSettings.text.length)
                        .takeIf { it > 0L },
                    type = book.type?.takeUnless { it.isBlank() } ?: "reading",
                )
                // History is saved only after `addToHistory` has changed `items`.
                addToHistory(items, updated)
                settings.saveHistory(items)
                // A favorite matches by id or by an equal non-blank source URL. Only the first
                // match is updated, and favorites are saved only when one exists.
                val index = favorites.indexOfFirst {
                    it.id == book.id || (!it.sourceUrl.isNullOrBlank() && it.sourceUrl == book.sourceUrl)
                }
                if (index >= 0) {
                    favorites[index] = favorites[index].copy(
                        lastEpisodeTitle = updated.lastEpisodeTitle,
                        lastListenedAtMillis = updated.lastListenedAtMillis,
                        lastEpisodeId = updated.lastEpisodeId,
                        lastEpisodeSourcePageUrl = updated.lastEpisodeSourcePageUrl,
                        lastPlaybackPositionMs = updated.lastPlaybackPositionMs,
                        lastPlaybackDurationMs = updated.lastPlaybackDurationMs,
                    )
                    settings.saveFavorites(favorites)
                }
                loadingState.value = DefaultLoadingState
                // Books marked "welfare", or whose id equals their source URL's hash, get an
                // `EmptyState` holding a welfare copy. All others get an `ErrorState` with the
                // book and episode ids.
                errorState.value = if (book.source == "welfare" || (!book.sourceUrl.isNullOrBlank() && book.id == book.sourceUrl.hashCode())) {
                    EmptyState(book.copy(type = "reading", source = "welfare"))
                } else {
                    ErrorState(book.id, episode?.id)
                }
            }
            1 -> {
                val params = first as BookstoreLayoutSpec
                val items = list as ArrayList<BookSummary>
                val onItemClick = second as (BookSummary) -> Unit
                val section = third as HomeConfigSection
                val onSectionClick = fourth as (HomeConfigSection) -> Unit
                p1 as LazyItemScope
                val composer = p2 as Composer
                val changed = p3 as Int
                // Content is drawn unless the masked changed bits equal 16 and the composer allows
                // skipping. In that case `skipToGroupEnd` keeps the previous output.
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composer.runComposable {
                        Spacer(Modifier.height(if (params.compact) 14.dp else 18.dp))
                        BookstoreWeeklyMustRead(
                            items,
                            onItemClick,
                            params,
                            section.expanded,
                            { onSectionClick(section) },
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // `first` holds a `HomeSectionSpec`, whose title labels the module.
                val book = first as HomeSectionSpec
                val onClick = second as (HomeSectionSpec, BookSummary?) -> Unit
                val chips = third as (BookSummary) -> Unit
                val composable = fourth as (BookSummary) -> Unit
                p1 as LazyItemScope
                val composer = p2 as Composer
                val changed = p3 as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composer.runComposable {
                        SectionModule(
                            book.title,
                            list as List<BookSummary>,
                            { onClick(book, null) },
                            chips,
                            composable,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}

/** Runs composable [content] on this composer from a plain function body. */
@Suppress("UNCHECKED_CAST")
internal fun Composer.runComposable(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(this, 0)
}
