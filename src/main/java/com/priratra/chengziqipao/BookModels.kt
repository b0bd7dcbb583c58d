/*
 * Defines the kotlinx-serialization types for the API responses, config files and prefs caches,
 * all read through AppJson. Every property has a default, so a missing key decodes to that default
 * instead of failing. The home config is a tree: HomeConfig holds tabs, and each tab holds an
 * optional banner, nav and subNav plus its sections, which may hold tabs of their own.
 * ListenConfig items may carry a linkedBook. BookSummary.bookId is the only var; every other
 * property is read-only.
 */
package com.priratra.chengziqipao

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The one JSON setup for the API, the config files and the prefs caches. */
val AppJson = Json {
    // Unknown keys are skipped, so fields the server adds later do not break decoding.
    ignoreUnknownKeys = true
    // Lenient parsing also accepts loose JSON, such as unquoted string values.
    isLenient = true
    // A null sent for a non-nullable property that has a default takes the default. For example,
    // "title": null decodes as "".
    coerceInputValues = true
}

/** A book in lists, the shelf and the history; the last* fields carry listening/reading progress. */
@Serializable
data class BookSummary(
    val id: Int = 0,
    val coverUrl: String? = null,
    val description: String? = null,
    val categoryName: String? = null,
    val author: String? = null,
    val sourceId: String? = null,
    var bookId: String? = null,
    val title: String = "",
    val sourceUrl: String? = null,
    val favoritedAtMillis: Long? = null,
    val lastListenedAtMillis: Long = 0L,
    val lastEpisodeTitle: String? = null,
    val lastEpisodeId: Int? = null,
    val lastEpisodeSourcePageUrl: String? = null,
    val lastPlaybackPositionMs: Long? = null,
    val lastPlaybackDurationMs: Long? = null,
    val recommendCount: Int? = null,
    val stats: Int? = null,
    val type: String? = null,
    val source: String? = null,
)

/** An audio episode or a novel chapter; id 0 means it has no server id. */
@Serializable
data class Episode(
    val id: Int = 0,
    val title: String = "",
    val content: String? = null,
    val contentUrl: String? = null,
    val textUrl: String? = null,
    val sourcePageUrl: String? = null,
    val sortOrder: Int = 0,
)

/**
 * An absent chapters key gives an empty list, and BookDetailEnsureTask answers an empty list with
 * one more fetch.
 */
@Serializable
data class BookDetail(
    val id: Int = 0,
    val title: String = "",
    val author: String? = null,
    val description: String? = null,
    val coverUrl: String? = null,
    val categoryName: String? = null,
    val chapters: List<Episode> = emptyList(),
)

/**
 * A response without paging fields reads as page 1, pageSize 0 and hasMore false.
 */
@Serializable
data class BooksResponse(
    val items: List<BookSummary> = emptyList(),
    val page: Int = 1,
    val pageSize: Int = 0,
    val hasMore: Boolean = false,
)

/**
 * Category ids are strings, unlike the Int ids of books.
 */
@Serializable
data class Category(val id: String = "", val name: String = "")

@Serializable
data class HomeConfig(val tabs: List<HomeConfigTab> = emptyList())

@Serializable
data class HomeConfigTab(
    val key: String = "",
    val title: String = "",
    val searchHint: String = "",
    val banner: HomeConfigBanner? = null,
    val nav: HomeConfigNav? = null,
    val subNav: HomeConfigNav? = null,
    val sections: List<HomeConfigSection> = emptyList(),
) {
    /** The search box's hint, as the bookstore's hero names it. */
    val configTitle: String get() = searchHint
}

/**
 * BannerBookClick reads targetType and targetId. In its mode 0, only a banner with targetType
 * "book" and a non-null targetId calls back.
 */
@Serializable
data class HomeConfigBanner(
    val title: String = "",
    val kicker: String? = null,
    val imageUrl: String = "",
    val targetId: Int? = null,
    val targetType: String? = null,
    val alt: String? = null,
    val enabled: Boolean = true,
    val book: BookSummary? = null,
) {
    /**
     * An empty or whitespace-only imageUrl counts as having no image.
     */
    val hasImage: Boolean get() = imageUrl.isNotBlank()
}

/**
 * show reads as true when the key is absent.
 */
@Serializable
data class HomeConfigNav(val items: List<HomeConfigNavItem> = emptyList(), val show: Boolean = true)

@Serializable
data class HomeConfigNavItem(
    val key: String = "",
    val title: String = "",
    val subtitle: String? = null,
    val badge: String? = null,
    val iconSize: Int = 0,
    val iconKey: String? = null,
    val contentTitle: String = "",
    val apiUrl: String = "",
)

@Serializable
data class HomeConfigSection(
    val id: String = "",
    @JvmField val title: String = "",
    val style: String = "",
    val apiUrl: String = "",
    val contentTitle: String = "",
    val moreUrl: String = "",
    val pageUrlTemplate: String = "",
    val pageSize: Int = 0,
    val tabs: List<HomeConfigSectionTab> = emptyList(),
    val paged: Boolean = false,
    val startPage: Int = 1,
    val endPage: Int = 1,
    val showMore: Boolean = false,
    val refreshable: Boolean = false,
    val expanded: Boolean = false,
)

@Serializable
data class HomeConfigSectionTab(val key: String = "", val title: String = "", val apiUrl: String = "")

/** The listen page's config file: book cards, each maybe linked to a catalogue book. */
@Serializable
data class ListenConfig(val items: List<ListenConfigItem> = emptyList())

/**
 * bookId is a String here, while BookSummary.id is an Int.
 */
@Serializable
data class ListenConfigItem(
    val id: String = "",
    val bookId: String = "",
    val title: String = "",
    val author: String? = null,
    val coverImage: String? = null,
    val description: String? = null,
    val link: String? = null,
    val jumpUrl: String? = null,
    val linkedBook: ListenLinkedBook? = null,
)

/**
 * Every field except title may be null.
 */
@Serializable
data class ListenLinkedBook(
    val bookId: String? = null,
    val title: String = "",
    val author: String? = null,
    val coverImage: String? = null,
    val description: String? = null,
    val jumpUrl: String? = null,
)

/** A playable media URL with the headers the player must send. */
@Serializable
data class ResolvedMedia(
    val mediaUrl: String = "",
    val mimeType: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val title: String = "",
)

/** The audio API's system info: ad app id/key and ad unit ids by slot. */
@Serializable
data class SystemInfoResponse(
    val appId: String = "",
    val appKey: String = "",
    val primaryAdUnits: Map<String, String> = emptyMap(),
    val secondaryAdUnits: Map<String, String> = emptyMap(),
    val tertiaryAdUnits: Map<String, String> = emptyMap(),
)
