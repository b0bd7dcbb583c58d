package com.priratra.chengziqipao

// Both modes fetch the same episode content; the mode only distinguishes the first attempt from the retry
class LoadEpisodeCoroutine(private val mode: Int, private val loader: ContentLoader, private val episode: Episode) {
    /**
     * loader.extra must be a BookSummary, or the cast throws ClassCastException.
     */
    suspend fun run(): Any = if (mode == 0) {
        ApiConfig.fetchEpisodeContent((loader.extra as BookSummary), episode)
    } else ApiConfig.fetchEpisodeContent((loader.extra as BookSummary), episode)
}
