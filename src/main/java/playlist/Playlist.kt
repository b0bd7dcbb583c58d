package playlist

/** A book's list for listening: its entries (chapters or episodes) in order; key tells books apart. */
class Playlist(val path: String) {
    val entries: MutableList<PlaylistItem> = mutableListOf()
    var key: Int = 0
}

open class PlaylistItem {
    var id: String? = null
}

/** An entry of the list with its title and the paragraphs of its text, once loaded. */
class PlaylistChapter(val title: String) : PlaylistItem() {
    val lines: MutableList<String> = mutableListOf()
}
