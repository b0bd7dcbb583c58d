package com.priratra.chengziqipao

import reader.ChapterSource

/** A catalogue book's chapters for the pager; texts already loaded are taken from [texts] (by episode id). */
class ReaderBookSource(
    val title: String,
    private val episodes: List<Episode>,
    private val texts: MutableMap<Int, String>,
    private val summary: BookSummary,
) : ChapterSource {
    override fun getChapterCount() = episodes.size
    override fun getChapterTitle(index: Int) = episodes.getOrNull(index - 1)?.title.orEmpty()
    override suspend fun loadChapterText(index: Int): String {
        val episode = episodes.getOrNull(index - 1) ?: return ""
        texts[episode.id]?.takeIf { it.isNotBlank() }?.let { return it }
        preloadEpisode(summary, episode, texts)
        return texts[episode.id].orEmpty()
    }
}

/** A web novel's chapters (scraped links) for the pager; texts by chapter URL in [texts], else fetched. */
class EpisodeOpenAction(
    val title: String,
    val bookUrl: String,
    private val chapters: List<ChapterLink>,
    private val texts: MutableMap<String, String>,
) : ChapterSource {
    override fun getChapterCount() = chapters.size
    override fun getChapterTitle(index: Int) = chapters.getOrNull(index - 1)?.title.orEmpty()
    override suspend fun loadChapterText(index: Int): String {
        val chapter = chapters.getOrNull(index - 1) ?: return ""
        texts[chapter.url]?.takeIf { it.isNotBlank() }?.let { return it }
        return ChapterParser.fetchChapterContent(chapter.url).also { if (ChapterTextFetcher.isValidPlain(it)) texts[chapter.url] = it }
    }
}

/** Loads [episode]'s text into [texts]: its own content, else the chapter API, else its source page. */
fun preloadEpisode(summary: BookSummary, episode: Episode, texts: MutableMap<Int, String>) {
    episode.content?.takeIf { it.isNotBlank() }?.let { texts[episode.id] = it; return }
    if (episode.id > 0) {
        val url = "${ApiConfig.baseUrl()}/api/chapters/${episode.id}/content"
        val text = ChapterTextFetcher.getCached(url) ?: ChapterTextFetcher.extract(ChapterTextFetcher.fetch(url))
        if (ChapterTextFetcher.isValidPlain(text)) {
            ChapterTextFetcher.putCached(url, text)
            texts[episode.id] = text
            return
        }
    }
    val page = episode.sourcePageUrl ?: summary.sourceUrl ?: return
    ChapterParser.fetchChapterContent(page).takeIf { ChapterTextFetcher.isValidPlain(it) }?.let { texts[episode.id] = it }
}

/** The chapters in reading order. */
fun List<Episode>.toChapterList(): List<Episode> = sortedBy { it.sortOrder }

fun BookDetail.toSummary(): BookSummary =
    BookSummary(id = id, title = title, author = author, description = description, coverUrl = coverUrl, categoryName = categoryName, type = "reading")
