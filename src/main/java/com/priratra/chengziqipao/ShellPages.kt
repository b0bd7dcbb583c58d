package com.priratra.chengziqipao

import androidx.compose.runtime.Composable

/** The bottom tabs in server order: the welfare config's "tab" flags and "maintab" index follow it. */
enum class TabType(val label: String) {
    Home("首页"),
    Bookstore("书城"),
    Bookshelf("书架"),
    Category("分类"),
    Welfare("福利"),
    Profile("我的"),
}

/** A page of the shell. The main tabs are [MainTabsPage]; the others cover the whole body. */
interface ReaderPageState {
    object Vip : ReaderPageState
    object Settings : ReaderPageState
    object Feedback : ReaderPageState
    class ExternalBrowser(val url: String) : ReaderPageState
    class ChatScreen(val title: String) : ReaderPageState
    class Checkin(val title: String) : ReaderPageState
}

object SplashPage : ReaderPageState
object AdGatePage : ReaderPageState
object MainTabsPage : ReaderPageState
object HomePage : ReaderPageState
object WelfarePage : ReaderPageState
object SearchPage : ReaderPageState
object PlayerPage : ReaderPageState
object HistoryPage : ReaderPageState
object ProfilePage : ReaderPageState
data class CategoryPage(val categoryId: String, val categoryName: String) : ReaderPageState
data class BookDetailPage(val book: BookSummary) : ReaderPageState
data class BookPage(val type: String?, val book: BookSummary?, val bookId: Int) : ReaderPageState
data class SourcePage(val book: BookSummary) : ReaderPageState
data class ReaderPage(val bookId: Int, val chapterIndex: Int) : ReaderPageState
data class WebPage(val title: String, val url: String) : ReaderPageState

/** The book and episode that the reader opens at. */
data class ReaderTarget(val bookId: Int, val episodeId: Int?)

/** A saved reading position. */
data class ReaderProgressState(
    val bookId: Int,
    val episodeId: Int?,
    val chapterTitle: String?,
    val offset: Int?,
    val pageIndex: Int?,
    val updatedAtMillis: Long,
)

/** The back-press handler that the current page registers; true when it took the press. */
fun interface BackPressHandler {
    fun invoke(): Boolean
}

/** The shell's audio player, for code outside the shell's composition. */
object PlayerRegistry {
    @JvmField
    var controller: AudioPlayerController? = null
}

/** The app's main composable, which StartupTask sets on the activity. */
object MainContent {
    @JvmField
    val content: @Composable () -> Unit = { AppScaffold() }
}
