/*
 * Fetches a book's detail and saved progress, then picks which episode to open and where to
 * resume. After that it stops playback, clears the chapter and settings UI, and passes the choice
 * to ChapterContentLoader.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.MutableState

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
    // A failed detail fetch throws to the caller before playback stops or the reader starts.
    val detail = repository.getBookDetail(book.id)
    val episodes = detail.episodes.asMutableBookList()
    val activeContent = ChapterContentLoader.loadProgress(book.id)
    val savedEpisodeId = activeContent?.episodeId
    // -1 means the saved episode is no longer in this list, so the requested episode is used
    // instead.
    val savedIndex = if (savedEpisodeId != null) episodes.indexOfFirst { it.id == savedEpisodeId } else -1
    val startIndex: Int
    val resumeIndex: Int
    if (activeContent != null && savedIndex >= 0) {
        startIndex = savedIndex
        resumeIndex = readerResumeIndex(activeContent)
    } else {
        // No saved position in this book: start at the requested episode, or the first one
        val sourceEpisode = episode ?: episodes.firstOrNull()
        // A requested episode that isn't in the list gives -1, so coerceAtLeast(0) opens index 0,
        // as does an empty list.
        startIndex = episodes.indexOfFirst { sourceEpisode != null && it.id == sourceEpisode.id }.coerceAtLeast(0)
        resumeIndex = 0
    }
    controller.stop()
    selectedChapterId.value = null
    showChapterDialog.value = false
    showSettingsSheet.value = false
    ChapterContentLoader.startReading(book, episodes, startIndex, "", resumeIndex)
    // This copy is made only after startReading has returned.
    selectedContent.value = categoryContent.value
    screenState.value = ContentStates
}
