/*
 * Keeps one JSON record per book under "progress_<bookId>" in the "reader_progress" preferences;
 * saveProgress writes it and loadProgress reads it back. While AppContextHolder.context is null,
 * saveProgress does nothing and loadProgress returns null.
 */
package com.priratra.chengziqipao

import org.json.JSONObject

/** Reading positions by book id (a web novel's id is its URL's hash), kept in the app's preferences. */
object ReaderProgressStore {
    private fun prefs() = AppContextHolder.context?.getSharedPreferences("reader_progress", 0)

    @JvmStatic
    fun saveProgress(state: ReaderProgressState) {
        // A null episodeId is stored as JSON null and loaded back as null; a null offset or
        // pageIndex is stored as 0.
        val json = JSONObject().put("episodeId", state.episodeId ?: JSONObject.NULL).put("chapterTitle", state.chapterTitle ?: "")
            .put("offset", state.offset ?: 0).put("pageIndex", state.pageIndex ?: 0).put("updatedAt", state.updatedAtMillis)
        prefs()?.edit()?.putString("progress_${state.bookId}", json.toString())?.apply()
    }

    @JvmStatic
    fun loadProgress(bookId: Int): ReaderProgressState? {
        val json = prefs()?.getString("progress_$bookId", null)?.let(::JSONObject) ?: return null
        return ReaderProgressState(
            bookId, if (json.isNull("episodeId")) null else json.getInt("episodeId"), json.optString("chapterTitle"),
            json.optInt("offset"), json.optInt("pageIndex"), json.optLong("updatedAt"),
        )
    }
}
