/*
 * Runs one of several coroutine jobs, picked by kind, with input, first and second cast to
 * whatever that job expects. invoke starts run as a coroutine on the given continuation, so an
 * instance can stand in for a suspend block that receives a CoroutineScope. The jobs send a
 * WebSocket frame, forward a channel flow, switch to the welfare tab after a delay, load home
 * sections in parallel, refresh listen-config books, fetch episode text, and pass a chapter list
 * to a WebView callback. The companion converter serves kind 4.
 */
package app.background

import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.AppContextHolder
import com.priratra.chengziqipao.BookRepository
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.ApiConfig
import com.priratra.chengziqipao.ChapterLoader
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.HomeConfigSection
import com.priratra.chengziqipao.ListenConfig
import com.priratra.chengziqipao.SectionLoadCoroutine
import com.priratra.chengziqipao.TabType
import com.priratra.chengziqipao.WelfarePage
import io.ktor.websocket.Frame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

// 按 kind 分发的协程任务;input 在 1、3、4 号任务中是当前协程作用域
@OptIn(InternalCoroutinesApi::class)
class BackgroundTask(
    val kind: Int,
    val input: Any?,
    val first: Any?,
    val second: Any?,
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    /** Launched as a coroutine block: runs [run]. */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend { run(); Unit }.startCoroutineUninterceptedOrReturn(completion)

    /**
     * Each kind returns a different value (a ChannelResult, a Map, Unit or null), but invoke
     * discards it, so only direct callers of run see it.
     */
    suspend fun run(): Any? = when (kind) {
        // 发送帧,失败时以关闭结果返回异常
        0 -> runCatching { (first as SendChannel<Frame>).send(second as Frame) }.let { result ->
            if (result.isSuccess) ChannelResult.success(Unit) else ChannelResult.closed<Unit>(result.exceptionOrNull())
        }
        // produceImpl starts the flow's producer in the scope passed as input, and emitAll
        // forwards every element to the collector until that channel closes.
        1 -> (first as FlowCollector<Any?>).emitAll((second as ChannelFlow<Any?>).produceImpl(input as CoroutineScope))
        2 -> {
            // The preference check waits 1.5 seconds.
            delay(1500L)
            // 福利入口开关;解锁后 wel_time 秒内视为关闭
            val gateOpen = AppContextHolder.context?.let { ctx ->
                val prefs = ctx.getSharedPreferences("welfare_webview_config", 0)
                var open = prefs.getBoolean("cached_tab4Adopen", false)
                val unlockTime = prefs.getLong("cached_welfare_gate_unlock_time", 0L)
                if (unlockTime > 0L) {
                    val limitSec = ctx.getSharedPreferences("welfare_config_cache", 0).getInt("wel_time", 0)
                    // With wel_time 30 and an unlock 10 s ago, 10000 < 30000, so the gate counts
                    // as closed; at 40 s the cached flag is used again. A wel_time of 0 or no
                    // unlock time leaves the flag as cached.
                    if (limitSec > 0 && System.currentTimeMillis() - unlockTime < limitSec * 1000L) {
                        open = false
                    }
                }
                // Without an app context the gate is treated as closed.
                open
            } ?: false
            if (gateOpen && (input as List<TabType>).contains(TabType.Welfare)) {
                // Clearing the cached flag means the switch happens once for each time the flag is
                // stored as true.
                AppContextHolder.context?.getSharedPreferences("welfare_webview_config", 0)?.edit()?.putBoolean("cached_tab4Adopen", false)?.apply()
                (first as MutableState<TabType>).value = TabType.Welfare
                (second as MutableState<Any?>).value = WelfarePage
            }
            Unit
        }
        // 并行加载各个首页配置分区
        3 -> {
            val scope = input as CoroutineScope
            val sections = first as List<HomeConfigSection>
            val repository = second as BookRepository
            // Sections load concurrently in the caller's scope; if any of them throws, awaitAll
            // throws. toMap keeps the last pair when two sections yield the same key.
            sections.map { section -> scope.async { SectionLoadCoroutine(section, repository, null, 0).run() } }.awaitAll().toMap()
        }
        4 -> {
            val repository = first as BookRepository
            val books = (second as MutableState<List<BookSummary>>)
            // 两次请求收听配置,每次成功都更新列表,失败则忽略
            runCatching { repository.getListenConfig(false) }.onSuccess { config -> books.value = config.toBookSummaries() }
            // The second request overwrites the first result when it succeeds, so the list still
            // fills if only one of the two calls works.
            runCatching { repository.getListenConfig(true) }.onSuccess { config -> books.value = config.toBookSummaries() }
            Unit
        }
        5 -> {
            val book = input as BookSummary
            val episode = first as Episode
            // Texts are keyed by episode id, so a later fetch for the same episode replaces the
            // earlier one.
            val titles = (second as MutableMap<Int, String>)
            // A blank text leaves any existing entry for this episode unchanged.
            ApiConfig.fetchEpisodeContent(book, episode).takeIf { t -> !t.isBlank() }?.let { t ->
                titles[episode.id] = t
            }
        }
        // 加载章节列表并以 JSON 回传给页面中的回调函数
        else -> { val loader = input as ChapterLoader; val taskId = first as String; val callbackKey = JSONObject.quote(taskId); (withContext(Dispatchers.IO) { loader.loadChapters(second as String) }).let { parsed -> parsed.first.let { info -> val rows = parsed.second; JSONObject().put("intro", info).put("description", info).put("chapters", JSONArray().also { arr -> rows.forEach { r -> arr.put(JSONObject().put("title", r.title).put("url", r.url).put("href", r.url)) } }).toString().let { json -> loader.webView.evaluateJavascript("javascript:if(window[$callbackKey]) { window[$callbackKey](${JSONObject.quote(json)}); }", null) } } } }
    }

    companion object {
        // 把收听配置条目转换为书籍摘要,条目关联的书籍信息优先
        @JvmStatic
        fun ListenConfig.toBookSummaries(): ArrayList<BookSummary> =
            items.mapTo(ArrayList()) { book ->
                val linked = book.linkedBook
                // The key is the item id unless it is blank, then jumpUrl, then bookId. The same
                // key always hashes to the same summary id.
                val rawKey = book.id.takeUnless { it.isBlank() } ?: book.jumpUrl ?: book.bookId
                // Linked book fields win over the item's own fields. For sourceUrl, blank URLs are
                // skipped in favour of the next one, ending at link.
                BookSummary(
                    id = rawKey.hashCode(),
                    title = linked?.title ?: book.title,
                    author = linked?.author ?: book.author,
                    coverUrl = linked?.coverImage ?: book.coverImage,
                    description = linked?.description ?: book.description,
                    bookId = linked?.bookId ?: book.bookId,
                    sourceUrl = linked?.jumpUrl?.takeUnless { it.isBlank() } ?: book.jumpUrl?.takeUnless { it.isBlank() } ?: book.link,
                    source = "audio",
                    type = "banner",
                )
            }
    }
}
