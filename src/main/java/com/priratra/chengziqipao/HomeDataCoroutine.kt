/*
 * Loads home-screen data in suspend functions and writes the results into Compose `MutableState`
 * holders that the caller owns. `loadMediaForEpisode` resolves the current episode and starts
 * playback, or sets an error message. `refreshHomeConfig` and `loadSectionMap` share a `refreshed`
 * flag: when it is set, the next call clears it and skips its fetch. `loadSectionMap` fetches
 * every section of the selected tab in parallel and merges the results into the map it already
 * holds.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun loadMediaForEpisode(
    controller: AudioPlayerController,
    currentEpisode: MutableState<Episode?>,
    repository: BookRepository,
    speed: MutableState<Float>,
    errorMessage: MutableState<String?>,
) {
    // The episode is read only after this delay, so whatever episode is current 500 ms later gets
    // played.
    delay(500)
    val episode = currentEpisode.value ?: return
    // `runCatching` turns any exception from `resolveEpisode` into null, so a failure sets the
    // error message instead of propagating.
    val resolved = runCatching { repository.resolveEpisode(episode.id, true) }.getOrNull()
    if (resolved != null) {
        controller.play(resolved.mediaUrl, resolved.headers)
        controller.setSpeed(speed.value)
        // Success clears any earlier error message.
        errorMessage.value = null
    } else {
        errorMessage.value = "音频播放失败，请尝试重新播放"
    }
}

suspend fun refreshHomeConfig(
    scope: CoroutineScope,
    refreshed: MutableState<Boolean>,
    repository: BookRepository,
    homeConfig: MutableState<HomeConfig?>,
    selectedTabId: MutableState<String?>,
    tabs: List<HomeConfigTab>,
) {
    // A set flag is consumed here, and this call does nothing else, including the prefetch.
    if (refreshed.value) {
        refreshed.value = false
        return
    }
    val config = runCatching { repository.getHomeConfig(true) }.getOrNull()
    if (config != null) {
        homeConfig.value = config
        // The check uses the `tabs` argument, not `config.tabs`. An unknown selection falls back
        // to the new config's first tab, or stays unchanged if the config has no tabs.
        if (tabs.none { it.key == selectedTabId.value }) {
            selectedTabId.value = config.tabs.firstOrNull()?.key ?: selectedTabId.value
            BookstoreScreenParts.selectedTabId = selectedTabId.value
        }
    }
    // The prefetch runs in `scope` without being awaited, and it also runs when the config fetch
    // failed.
    scope.launch { repository.prefetchBooks(18, 220) }
}

suspend fun loadSectionMap(
    selectedTab: HomeConfigTab?,
    repository: BookRepository,
    sectionMap: MutableState<Map<String, Any?>>,
    refreshed: MutableState<Boolean>,
) {
    val sectionIds = selectedTab?.sections ?: emptyList()
    // A null tab or a tab without sections returns here and leaves `refreshed` set.
    if (sectionIds.isEmpty()) return
    // Skip a forced refresh when every section is already loaded.
    if (refreshed.value && sectionIds.all { sectionMap.value.containsKey(it.id) }) {
        refreshed.value = false
        return
    }
    refreshed.value = false
    val current = sectionMap.value
    // `coroutineScope` waits for every fetch. A failing section maps to null instead of cancelling
    // the others, so for sections a and b where b fails, the result is {a: items, b: null}.
    val loaded = coroutineScope {
        sectionIds.map { section ->
            async { section.id to runCatching { repository.fetchBooksFromUrl(section.apiUrl, false).items }.getOrNull() }
        }.awaitAll().toMap()
    }
    // Fetched ids replace their old values, and ids not fetched here are kept.
    sectionMap.value = current + loaded
}
