package com.priratra.chengziqipao

import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule

suspend fun prepareReaderEpisode(
    book: BookSummary,
    episode: Episode?,
    controller: AudioPlayerController,
    repository: BookRepository,
    selectedChapterId: MutableState<String?>,
    showChapterDialog: MutableState<Boolean>,
    showSettingsSheet: MutableState<Boolean>,
    categoryContent: MutableState<BookContentState?>,
    selectedContent: MutableState<BookContentState?>,
    screenState: MutableState<BookReaderScreenState?>,
) {
    // If the detail fetch fails, the episode list is empty and the steps below still run.
    val detail = runCatching { repository.getBookDetail(book.id) }.getOrNull()
    val episodes = (detail?.episodes ?: emptyList()).asMutableBookList()
    val activeContent = ChapterContentLoader.loadProgress(book.id)
    val savedEpisodeId = activeContent?.episodeId
    val savedIndex = if (savedEpisodeId != null) episodes.indexOfFirst { it.id == savedEpisodeId } else -1
    val startIndex: Int
    val resumeIndex: Int
    // Saved progress is used only if its episode is still in the fetched list.
    if (activeContent != null && savedIndex >= 0) {
        startIndex = savedIndex
        resumeIndex = readerResumeIndex(activeContent)
    } else {
        // No saved position in this book: start at the requested episode, or the first one
        val sourceEpisode = episode ?: episodes.firstOrNull()
        // An episode that can't be found gives -1, which becomes 0, the first episode.
        startIndex = episodes.indexOfFirst { sourceEpisode != null && it.id == sourceEpisode.id }.coerceAtLeast(0)
        resumeIndex = 0
    }
    controller.stop()
    selectedChapterId.value = null
    showChapterDialog.value = false
    showSettingsSheet.value = false
    ChapterContentLoader.startReading(book, episodes, startIndex, "", resumeIndex)
    selectedContent.value = categoryContent.value
    screenState.value = ContentStates
}

suspend fun loadCategoryBooks(
    tracker: EventTracker,
    category: String,
    repository: BookRepository,
    selectedTab: MutableState<String?>,
    bookstoreError: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    cachedCategory: MutableState<String?>,
    categoryBooks: MutableState<List<BookSummary>>,
    isLoading: MutableState<Boolean>,
) {
    val storeCategory = when (selectedTab.value) {
        "女生" -> PageEvent.NOVEL_GIRL
        "完结" -> PageEvent.NOVEL_RANKING
        "推荐" -> PageEvent.NOVEL_TODAY_RECOMMEND
        "新书" -> PageEvent.NOVEL_PUBLISH
        "男生" -> PageEvent.NOVEL_BOY
        else -> PageEvent.NOVEL_STORE
    }
    tracker.trackStoreEvent(
        storeCategory,
        BehaviorModule.STORE,
        selectedTab.value,
        "书城分类",
    )
    bookstoreError.value = null
    // "recommend" goes only in recommend and any other value only in category, so exactly one of
    // the two is non-null.
    val categoryId = category.takeIf { it != "recommend" }
    val recommendId = category.takeIf { it == "recommend" }

    // A pending submit for the same category that already has books is dropped, and the flags are
    // cleared so no spinner is left showing.
    if (isSubmitting.value && cachedCategory.value == category && categoryBooks.value.isNotEmpty()) {
        isSubmitting.value = false
        isLoading.value = false
        return
    }
    isSubmitting.value = false

    val cached = repository.findCachedBooks(
        pageSize = 30,
        genre = categoryId,
        tab = recommendId,
    )
    if (cached != null) {
        categoryBooks.value = cached.items
        cachedCategory.value = category
        isLoading.value = false
    } else {
        // With no cache, the shared pool is shown meanwhile, and the spinner appears only if that
        // pool is empty too.
        categoryBooks.value = repository.getCachedNovelPool()
        cachedCategory.value = category
        isLoading.value = categoryBooks.value.isEmpty()
    }

    // On failure the cached or pooled list stays on screen, and only the error message is set.
    runCatching {
        repository.loadNovelBooks(
            pageSize = 30,
            genre = categoryId,
            tab = recommendId,
        )
    }.onSuccess { result ->
        categoryBooks.value = result.items
        cachedCategory.value = category
    }.onFailure {
        bookstoreError.value = "书城内容暂时加载失败"
    }
    isLoading.value = false
}
