/*
 * Keeps one JSON array string per book URL in a single SharedPreferences file, each element an
 * object with title and url; loadChapters reads back what saveChapters wrote, in the same order.
 */
package storage

import android.content.Context
import com.priratra.chengziqipao.ChapterLink
import org.json.JSONArray
import org.json.JSONObject

/** A web novel's scraped table of contents, stored by book URL so the next open skips the scrape. */
object ChapterStore {
    private fun prefs(context: Context) = context.getSharedPreferences("novel_chapters", 0)

    @JvmStatic
    fun loadChapters(context: Context, bookUrl: String): List<ChapterLink> {
        // A book with nothing saved yields an empty list, not null.
        val array = prefs(context).getString(bookUrl, null)?.let(::JSONArray) ?: return emptyList()
        return (0 until array.length()).map { array.getJSONObject(it).let { o -> ChapterLink(o.getString("title"), o.getString("url")) } }
    }

    @JvmStatic
    fun saveChapters(context: Context, chapters: List<ChapterLink>, bookUrl: String) {
        val array = JSONArray()
        chapters.forEach { array.put(JSONObject().put("title", it.title).put("url", it.url)) }
        // Saving again under the same URL replaces the earlier list.
        prefs(context).edit().putString(bookUrl, array.toString()).apply()
    }
}
