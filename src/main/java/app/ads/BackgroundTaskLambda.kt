/*
 * Runs one of several coroutine jobs in a single class, with the job chosen by taskId and its
 * inputs passed as four untyped slots that each branch casts to the types it needs. When launched
 * as a coroutine block, execute gets a null input. Branch 1 builds a branch-0 instance and feeds
 * it sharing commands, so those two work as a pair. The other branches load repository data into
 * Compose state, start ads, poll playback progress, or push chapter text into a WebView.
 */
package app.ads

import android.webkit.WebView
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.AdIds
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AppContextHolder
import com.priratra.chengziqipao.AudioPlayerController
import com.priratra.chengziqipao.BookRepository
import com.priratra.chengziqipao.Category
import com.priratra.chengziqipao.CategoryEntry
import com.priratra.chengziqipao.ChapterLoader
import com.priratra.chengziqipao.ChapterParser
import com.priratra.chengziqipao.CodeEntryAccepted
import com.priratra.chengziqipao.CodeEntryState
import com.priratra.chengziqipao.DelayedRetryTask
import com.priratra.chengziqipao.SystemInfoResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

// 多个协程任务共用的执行体，按 taskId 分派
class BackgroundTaskLambda(
    private var scope: Any?,
    private var primaryArg: Any?,
    private val extraArg: Any?,
    private val thirdArg: Any?,
    private val taskId: Int
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    /** Launched as a coroutine block: runs [execute]. */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend { execute(null); Unit }.startCoroutineUninterceptedOrReturn(completion)

    /**
     * Leaves scope null, so it only suits tasks whose branch never reads scope, such as 0, 2, 4
     * and 6.
     */
    constructor(primaryArg: Any?, extraArg: Any?, thirdArg: Any?, taskId: Int) :
        this(null, primaryArg, extraArg, thirdArg, taskId)

    /**
     * Fixes taskId at 3, with the category entry in extraArg and the repository in thirdArg;
     * primaryArg stays unused.
     */
    constructor(specData: CategoryEntry, repository: BookRepository) :
        this(null, null, specData, repository, 3)

    /**
     * The input is only read by branch 0, where it must be a SharingCommand; every other branch
     * ignores it.
     */
    suspend fun execute(input: Any?): Any? {
        return when (taskId) {
            0 -> { // 根据共享指令启动、停止或重置上游收集
                val upstream = primaryArg as Flow<Float>
                val shared = extraArg as MutableStateFlow<Float>
                val initialValue = thirdArg as Float
                when (input as SharingCommand) {
                    // A MutableStateFlow is a FlowCollector, so this suspends and copies every
                    // upstream value into shared until upstream ends or the caller cancels it.
                    SharingCommand.START -> upstream.collect(shared)
                    SharingCommand.STOP -> Unit
                    SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                        // Puts initialValue back into the shared flow, so new subscribers do not
                        // see the last upstream value after a reset.
                        shared.tryEmit(initialValue)
                    }
                }
                Unit
            }
            1 -> { // 按启动策略把上游数据收集到共享流
                val started = scope as SharingStarted
                val upstream = primaryArg as Flow<Float>
                val shared = extraArg as MutableStateFlow<Float>
                when {
                    started === SharingStarted.Eagerly -> upstream.collect(shared)
                    started === SharingStarted.Lazily -> {
                        // Suspends until at least one collector subscribes, then collects for
                        // good; later drops to zero subscribers do not stop it.
                        shared.subscriptionCount.first { it > 0 }
                        upstream.collect(shared)
                    }
                    else -> {
                        val onCommand = BackgroundTaskLambda(upstream, shared, thirdArg as Float, 0)
                        // collectLatest cancels the running handler when a new command arrives, so
                        // a STOP cancels the collection a START began. distinctUntilChanged drops
                        // repeats, so two STARTs in a row do not restart upstream.
                        started.command(shared.subscriptionCount)
                            .distinctUntilChanged()
                            .collectLatest { command -> onCommand.execute(command) }
                    }
                }
                Unit
            }
            2 -> {
                val repository = primaryArg as BookRepository
                val state = extraArg as MutableState<CodeEntryState?>
                val adManager = thirdArg as AdManager

                // 仅在授权码通过后初始化广告
                if (state.value != CodeEntryAccepted) {
                    // Returns early without calling warmUp, so nothing in this branch runs until
                    // the code is accepted.
                    return Unit
                }
                // A failed getSystemInfo call is swallowed, so ads are left uninitialised while
                // warmUp below still runs.
                runCatching { repository.getSystemInfo() }.onSuccess { info: SystemInfoResponse ->
                    if (info.appId.isNotEmpty() && info.appKey.isNotEmpty()) {
                        // Only the first value of each ad-unit map is used; an empty map gives an
                        // empty string for that slot.
                        val config = AdIds(
                            info.appId,
                            info.appKey,
                            info.primaryAdUnits.values.firstOrNull() ?: "",
                            info.secondaryAdUnits.values.firstOrNull() ?: "",
                            info.tertiaryAdUnits.values.firstOrNull() ?: ""
                        )
                        adManager.initialize(AppContextHolder.context, config)
                    }
                }
                repository.warmUp()
                Unit
            }
            3 -> {
                val specData = extraArg as CategoryEntry
                val repository = thirdArg as BookRepository

                // 查询失败时返回空列表
                val items = runCatching {
                    // Always asks for the first page of 30 books, filtered by the entry's tag.
                    repository.loadNovelBooks(
                        page = 0,
                        pageSize = 30,
                        genre = specData.tag,
                    ).items
                }.getOrDefault(emptyList())

                // For example, an entry titled "Fantasy" whose query throws still yields
                // ("Fantasy", []).
                Pair(specData.title, items)
            }
            4 -> {
                val repository = primaryArg as BookRepository
                val books = extraArg as MutableState<Map<*, *>>
                val loading = thirdArg as MutableState<Boolean>

                // coroutineScope waits for any children that run starts in this scope before
                // returning, and the result is cast to Map.
                val loaded = coroutineScope { DelayedRetryTask(2, repository).run(this) } as Map<*, *>
                books.value = loaded
                // Set after books, so the loading flag only clears once the loaded map is already
                // in state.
                loading.value = false
                Unit
            }
            5 -> {
                val playerController = scope as AudioPlayerController
                val onSeekListener = primaryArg as (Long, Long) -> Unit
                val currentPositionState = extraArg as MutableLongState
                val durationState = thirdArg as MutableLongState

                // 这是一个无限循环协程，每秒刷新一次播放进度
                while (true) {
                    // With no player, the position falls back to 0 while the duration is still
                    // read from the controller.
                    currentPositionState.longValue = playerController.player?.currentPosition ?: 0L

                    durationState.longValue = playerController.getDuration()

                    // The listener gets the two values just written, position first and duration
                    // second.
                    onSeekListener.invoke(
                        currentPositionState.longValue,
                        durationState.longValue
                    )

                    // The loop never returns; it only ends when the job is cancelled at this
                    // suspension point.
                    delay(1000L)
                }
            }
            6 -> {
                val repository = primaryArg as BookRepository
                val state = extraArg as MutableState<List<Category>>
                val selected = thirdArg as MutableState<Category?>

                // 加载失败时保持原状态
                runCatching { repository.getCategories() }.onSuccess { categoryList ->
                    state.value = categoryList
                    if (selected.value == null) {
                        // A category the user already picked is kept on reload; an empty list
                        // leaves the selection null.
                        selected.value = categoryList.firstOrNull()
                    }
                }
                Unit
            }
            else -> { // 在 IO 线程取得文本后调用页面中的 JS 函数
                // Any taskId outside 0 to 6 lands here.
                val loader = scope as ChapterLoader
                val functionName = primaryArg as String
                val highlightJson = extraArg as String
                val textSource = thirdArg as String

                // The chapter text is fetched on the IO dispatcher, then execution returns to the
                // caller's context before the WebView is touched.
                val text = withContext(Dispatchers.IO) { ChapterParser.fetchChapterContent(textSource) }
                val webView: WebView = loader.webView
                // JSONObject.quote wraps the string in double quotes and escapes it, so it can be
                // used as a JavaScript string literal.
                val safeHighlightJson = JSONObject.quote(highlightJson)
                val safeText = JSONObject.quote(text)
                // The guard skips the call when the page does not define the function, so a
                // missing function does not raise a script error.
                val script = "javascript:if(window.$functionName) { window.$functionName($safeHighlightJson, $safeText); }"
                webView.evaluateJavascript(script, null)
                Unit
            }
        }
    }
}
