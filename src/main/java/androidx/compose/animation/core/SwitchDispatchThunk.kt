package androidx.compose.animation.core

import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import coil3.ComponentRegistry
import coil3.fetch.Fetcher
import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookRepository
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Category
import com.priratra.chengziqipao.HomeConfigTab
import com.priratra.chengziqipao.HttpClients
import java.lang.reflect.Method
import kotlinx.serialization.descriptors.SerialDescriptor
import okhttp3.OkHttpClient
import org.peyilo.libreadview.basic.page.ReadBody
import com.priratra.chengziqipao.BookPage
import com.priratra.chengziqipao.toSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import reader.PagerView
import textlayout.TextLine
import textpage.TextPage

/**
 * Group of no-argument lambdas; [kind] selects which body [invoke] runs
 * with the captured [first] and [second] values.
 */
class SwitchDispatchThunk(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int
) : () -> Any? {

    /**
     * Each branch casts first and second to the exact types its body needs, so a kind paired with
     * the wrong values fails with ClassCastException. Any kind not listed, including negative
     * ones, throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            8 -> {
                val summary = first as BookSummary
                val mutableState = second as MutableState<Any?>

                // The summary is attached to the page only when sourceUrl is non-null and not
                // blank and type is exactly "audio". Otherwise the page carries only id and type.
                val sourceUrl = summary.sourceUrl
                mutableState.value =
                    if (sourceUrl != null && !sourceUrl.isBlank() && summary.type == "audio") {
                        BookPage(summary.type, summary, summary.id)
                    } else {
                        BookPage(summary.type, null, summary.id)
                    }
                return Unit
            }
            9 -> {
                (first as Function1<Any?, Any?>).invoke(second)
                return Unit
            }
            10 -> {
                val softwareKeyboardController = first as SoftwareKeyboardController?
                val focusRequester = second as FocusRequester

                // A failure in requestFocus is swallowed so the keyboard is still shown. A null
                // controller means only focus is requested.
                try {
                    focusRequester.requestFocus()
                } catch (ignore: Throwable) {
                }
                softwareKeyboardController?.show()

                return Unit
            }
            11 -> {
                (first as Function1<Any?, Any?>).invoke((second as HomeConfigTab).key)
                return Unit
            }
            12 -> {
                val onTabClick = first as Function2<Any?, Any?, Any?>
                val tab = second as HomeConfigTab
                // The second argument is the tab key with the "audio-tab:" prefix, so key "news"
                // gives "audio-tab:news".
                onTabClick.invoke(tab.title, "audio-tab:" + tab.key)
                return Unit
            }
            13 -> {
                val entry = first as BookSummary
                val mutableState = second as MutableState<Any?>
                val id = entry.id
                val client: OkHttpClient = HttpClients.client
                BookRepository.remove(id)
                mutableState.value = null
                return Unit
            }
            14 -> {
                val onOpen = first as Function1<Any?, Any?>
                // Nothing is opened while the state holds null.
                val detail = (second as MutableState<*>).value as BookDetail?
                if (detail != null) {
                    onOpen.invoke(
                        detail.toSummary()
                    )
                }
                return Unit
            }
            15 -> {
                val scope = first as CoroutineScope
                val listState = second as LazyListState
                scope.launch { listState.scrollToItem(0) }
                return Unit
            }
            16 -> {
                val category = first as Category
                (second as MutableState<Any?>).value = category
                return Unit
            }
            17 -> {
                val onPlay = first as Function2<Any?, Any?, Any?>
                val detail = second as BookDetail
                onPlay.invoke(
                    detail.toSummary().copy(type = "audio"),
                    detail.chapters.firstOrNull()
                )
                return Unit
            }
            18 -> {
                val onConfirm = first as Function0<Any?>
                (second as MutableState<Any?>).value = false
                onConfirm.invoke()
                return Unit
            }
            21 -> {
                val readBody = first as ReadBody
                val canvas = second as Canvas

                val callback = readBody.callback
                // Nothing is drawn unless both callback and page are non-null. A callback that is
                // not a PagerView fails the cast.
                if (callback != null) {
                    val page = readBody.page as TextPage?
                    if (page != null) {
                        val renderer = callback as PagerView
                        val elements = page.lines
                        val size = elements.size
                        var i = 0
                        while (i < size) {
                            val element = elements[i]
                            i++
                            if (element is TextLine) {
                                val config = renderer.config
                                // Title lines draw with the title paint and the rest with the
                                // content paint. Each character is drawn at its own coordinates.
                                val paint = if (element.isTitle) {
                                    config.titlePaint
                                } else {
                                    config.contentPaint
                                }
                                val chars = element.chars
                                val charCount = chars.size
                                var j = 0
                                while (j < charCount) {
                                    val ch = chars[j]
                                    j++
                                    canvas.drawText(ch.char.toString(), ch.x, ch.y, paint)
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            22 -> {
                val regex = first as Regex
                val input = second as CharSequence
                // Matching starts at index 0 of the whole input.
                return regex.find(input, 0)
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
