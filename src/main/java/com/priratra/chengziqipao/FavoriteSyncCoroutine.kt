/*
 * Saves book metadata for a source url in one of two ways. Variant 0 writes a reading record at
 * chapter 0. Any other variant normalizes the cover and description, falls back to values
 * ApiConfig already stores, and saves them as book meta. It then fills in only the blank fields of
 * the matching favorite, saves the list and notifies library listeners.
 */
package com.priratra.chengziqipao

internal class FavoriteSyncCoroutine(
    private val variant: Int,
    private val sourceUrl: String,
    private val title: String,
    private val coverUrl: String,
    private val description: String
) {
    suspend fun invokeSuspend() {
        when (variant) {
            0 -> {
                PlaybackState.saveReadingRecord(
                    url = sourceUrl,
                    title = title,
                    coverUrl = coverUrl,
                    chapterIndex = 0,
                    description = description,
                    latestChapter = null,
                    latestUrl = null
                )
            }
            else -> {
                // The trimmed url is the key for the meta and the favorites lookup, so a blank url
                // stops here.
                val safeSourceUrl = sourceUrl.trim()
                if (safeSourceUrl.isBlank()) return
                // When a normalized value is blank, the stored value for the same url is used
                // instead.
                val safeCoverUrl = PlaybackState.normalizeCoverUrl(coverUrl)
                    .ifBlank { ApiConfig.getBookCover(safeSourceUrl) }
                val safeDescription = PlaybackState.normalizeDescription(description)
                    .ifBlank { ApiConfig.getBookIntro(safeSourceUrl) }
                // With neither a cover nor a description, nothing is written.
                if (safeCoverUrl.isBlank() && safeDescription.isBlank()) return
                ApiConfig.saveBookMeta(
                    safeSourceUrl,
                    title,
                    safeCoverUrl,
                    safeDescription
                )
                val store = LibraryStore()
                val favorites = store.readBooks("library_favorites_v1").toMutableList()
                val idx = favorites.indexOfFirst { it.sourceUrl == safeSourceUrl }
                // A url that is not in the favorites keeps its saved meta, but no favorite is
                // touched.
                if (idx < 0) return
                val current = favorites[idx]
                // Only fill in cover and description where the favorite has none yet
                val coverMissing = !safeCoverUrl.isBlank() && (current.coverUrl.isNullOrBlank())
                val descMissing = !safeDescription.isBlank() && (current.description.isNullOrBlank())
                // If the favorite already has both a cover and a description, the list is not
                // rewritten.
                if (!coverMissing && !descMissing) return
                val newTitle = if (current.title.isBlank()) title else current.title
                // The favorite's existing non-blank values win over the new ones.
                val newCover = current.coverUrl?.takeIf { !it.isBlank() } ?: safeCoverUrl.takeIf { !it.isBlank() }
                val newDesc = current.description?.takeIf { !it.isBlank() } ?: safeDescription.takeIf { !it.isBlank() }
                favorites[idx] = current.copy(
                    title = newTitle,
                    coverUrl = newCover,
                    description = newDesc,
                    type = current.type ?: "reading",
                    source = current.source ?: "welfare"
                )
                // The list is saved before notifying, so listeners read the updated favorites.
                store.saveFavorites(favorites)
                AppContextHolder.notifyLibraryChanged()
            }
        }
    }
}
