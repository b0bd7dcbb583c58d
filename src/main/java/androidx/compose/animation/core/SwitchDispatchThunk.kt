/*
 * Packs many unrelated no-argument callbacks into one function object. Each instance captures two
 * values and an integer kind, and invoke casts the pair to the types that kind expects. Some kinds
 * forward to library helpers. The others run inline bodies: drawing clipped bitmap layers and an
 * optional shadow, building book-open requests, removing a book, firing click callbacks, focusing
 * a field, building serial descriptors and a name-to-index map, and drawing page text. A kind that
 * doesn't match its captured values fails with ClassCastException only when invoke runs, and any
 * kind outside 0–22 falls to the reflection branch.
 */
package androidx.compose.animation.core

import a4.l0
import a4.w
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemProviderKt
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.SelectionManager_androidKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.retain.RetainKt
import androidx.compose.runtime.retain.RetainedValueHolder
import androidx.compose.runtime.retain.RetainedValuesStore
import androidx.compose.runtime.tooling.CompositionErrorContextImpl
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.window.reflection.ReflectionUtils
import app.ads.v0
import coil3.ComponentRegistry
import coil3.fetch.Fetcher
import com.priratra.chengziqipao.AudioTab
import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookEntry
import com.priratra.chengziqipao.BookOpenRequest
import com.priratra.chengziqipao.BookRepository
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Category
import com.priratra.chengziqipao.HomeConfigTab
import com.priratra.chengziqipao.HttpClients
import com.priratra.chengziqipao.ItemAction
import com.priratra.chengziqipao.ListScrollTask
import java.lang.reflect.Method
import kotlinx.serialization.descriptors.SerialDescriptor
import l5.g_2
import n5.e1_2
import n5.y
import n5.z
import okhttp3.OkHttpClient
import org.peyilo.libreadview.basic.page.ReadBody
import p5.r
import t4.b0
import y4.c0_2
import y4.e0_2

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
     * Each branch casts first and second itself; there are no shared locals across kinds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            // Passes second through uncast, so its type is checked only inside the helper.
            0 -> return AnimateAsStateKt.a(first as a5.i, second)
            1 -> return LazyStaggeredGridItemProviderKt.a(first as State<*>, second as LazyStaggeredGridState)
            2 -> return SelectionManager_androidKt.f(first as SelectionManager, second as MutableState<*>)
            3 -> return TextFieldSelectionManager_androidKt.k(first as TextFieldSelectionManager, second as MutableState<*>)
            4 -> return RetainKt.a(first as RetainedValueHolder<*>, second as RetainedValuesStore)
            5 -> return CompositionErrorContextImpl.a(first as CompositionErrorContextImpl, second)
            6 -> {
                val canvas = first as Canvas
                val effect = second as b6.d
                // Draws up to four layers in sequence. Each layer is clipped to its own path
                // between save and restoreToCount, so no clip carries into the next layer, and the
                // finally blocks restore the canvas even when a draw throws, for example when !!
                // meets a null bitmap.
                val path = effect.H

                val save = canvas.save()
                canvas.clipPath(path)
                try {
                    // Bitmap b is drawn unscaled at the origin, and f(canvas) then draws on top
                    // within the same clip.
                    canvas.drawBitmap(effect.b!!, 0.0f, 0.0f, null)
                    effect.f(canvas)
                } finally {
                    canvas.restoreToCount(save)
                }
                val path2 = effect.G

                val save2 = canvas.save()
                canvas.clipPath(path2)
                try {
                    // By the drawBitmapMesh signature, M and N are the mesh width and height and P
                    // is the vertex array; the offsets are 0, and colors and paint are null.
                    canvas.drawBitmapMesh(
                        effect.a!!,
                        effect.M,
                        effect.N,
                        effect.P,
                        0,
                        null as IntArray?,
                        0,
                        null as Paint?
                    )
                } finally {
                    canvas.restoreToCount(save2)
                }
                val path3 = effect.I

                val save3 = canvas.save()
                canvas.clipPath(path3)
                try {
                    // Uses the same bitmap and mesh size as the previous layer, but vertex array O
                    // and the Paint held in e0.value. A non-Paint value there throws.
                    canvas.drawBitmapMesh(
                        effect.a!!,
                        effect.M,
                        effect.N,
                        effect.O,
                        0,
                        null as IntArray?,
                        0,
                        effect.e0.value as Paint
                    )
                } finally {
                    canvas.restoreToCount(save3)
                }
                val shadowEnd = effect.r
                val matrix = effect.q
                val shadowStart = effect.y
                // The fourth layer is drawn only when h() is nonzero; the same value also sets the
                // width of that layer below.
                if (effect.h() != 0.0f) {
                    // Bitmap p is created on first use and reused on later calls while the field
                    // stays set.
                    if (effect.p == null) {
                        effect.p = b6.d.j(effect, androidx.compose.ui.text.d(25), 1)
                    }
                    val touch = effect.u
                    val dx = touch.x - shadowStart.x
                    // Gives the angle from y to the touch point, minus 90 degrees. A touch
                    // straight below y (dx 0, dy 10) gives atan2(10, 0) = 90°, so degrees is 0.
                    val degrees = Math.toDegrees(
                        Math.atan2((touch.y - shadowStart.y).toDouble(), dx.toDouble())
                    ).toFloat() - 90.0f
                    val shadowWidth = effect.h()
                    // Horizontal scale that stretches p to h() pixels. A 20-pixel-wide p with h()
                    // of 40 gives a scale of 2.
                    val width = shadowWidth / effect.p!!.width
                    val direction = effect.g()
                    // Used as the vertical scale: the distance from y to r. With y at (0,0) and r
                    // at (30,40), hypot is 50.
                    val hypot = Math.hypot(
                        (shadowEnd.x - shadowStart.x).toDouble(),
                        (shadowEnd.y - shadowStart.y).toDouble()
                    ).toFloat()

                    // Ordinal 0 rotates and anchors at y, 1 adds 180° and anchors at r, and any
                    // other ordinal skips rotation. The post operations apply in call order, so
                    // scaling comes before rotation and translation.
                    when (direction.ordinal) {
                        0 -> {
                            matrix.reset()
                            matrix.postScale(width, hypot)
                            matrix.postRotate(degrees)
                            matrix.postTranslate(shadowStart.x, shadowStart.y)
                        }

                        1 -> {
                            matrix.reset()
                            matrix.postScale(width, hypot)
                            matrix.postRotate(degrees + 180.0f)
                            matrix.postTranslate(shadowEnd.x, shadowEnd.y)
                        }

                        else -> {
                            matrix.reset()
                            matrix.postScale(width, hypot)
                            matrix.postTranslate(shadowStart.x, shadowStart.y)
                        }
                    }
                    // The transformed p is clipped to path J, so only the part inside J shows.
                    val path4 = effect.J
                    val save4 = canvas.save()
                    canvas.clipPath(path4)
                    try {
                        canvas.drawBitmap(
                            effect.p!!,
                            matrix,
                            null as Paint?
                        )
                    } finally {
                        canvas.restoreToCount(save4)
                    }
                }
                return Unit
            }
            // Forwards the factory and the t4.d value and returns the helper's result.
            7 -> return ComponentRegistry.Builder.d(first as Fetcher.Factory<*>, second as t4.d)
            8 -> {
                val summary = first as BookSummary
                val mutableState = second as MutableState<Any?>

                // The summary is attached only for audio entries whose sourceUrl is non-null and
                // fails the v4.n_2.p0 check. Every other case gets the three-argument request.
                val sourceUrl = summary.sourceUrl
                mutableState.value =
                    if (sourceUrl != null && !v4.n_2.p0(sourceUrl) && summary.type == "audio") {
                        BookOpenRequest(summary.id, false, summary.type, summary)
                    } else {
                        BookOpenRequest(summary.id, false, summary.type)
                    }
                return Unit
            }
            9 -> {
                (first as Function1<Any?, Any?>).invoke(second as ItemAction)
                return Unit
            }
            10 -> {
                // Focus is requested first, and any Throwable from it is swallowed so the keyboard
                // is still shown. A null controller just skips showing it.
                val softwareKeyboardController = first as SoftwareKeyboardController?
                val focusRequester = second as FocusRequester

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
                val tab = second as AudioTab
                // The callback gets the tab title and the key prefixed with "audio-tab:"; a key of
                // 7 gives "audio-tab:7".
                onTabClick.invoke(tab.title, "audio-tab:" + tab.key)
                return Unit
            }
            13 -> {
                val entry = first as BookEntry
                val mutableState = second as MutableState<Any?>
                val id = entry.id
                val client: OkHttpClient = HttpClients.client
                // Removes the entry from BookRepository by its id, then clears the state to null.
                BookRepository.remove(id)
                mutableState.value = null
                return Unit
            }
            14 -> {
                val onOpen = first as Function1<Any?, Any?>
                // Reads the state once, and nothing is opened while it holds null.
                val detail = (second as MutableState<*>).value as BookDetail?
                if (detail != null) {
                    onOpen.invoke(
                        b0.y(detail)
                    )
                }
                return Unit
            }
            15 -> {
                val scope = first as c0_2
                val listState = second as LazyListState
                // Hands a new ListScrollTask over listState to e0_2.z together with the captured
                // scope.
                e0_2.z(
                    scope,
                    null,
                    null,
                    ListScrollTask(listState, null),
                    3
                )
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
                // Copies b0.y(detail) with its type forced to "audio", and passes it with w.r0
                // applied to the chapter list.
                onPlay.invoke(
                    b0.y(detail).copy(type = "audio"),
                    w.r0(detail.chapters)
                )
                return Unit
            }
            18 -> {
                // The state is set to false before onConfirm runs, so it is already false if the
                // callback reads it or throws.
                val onConfirm = first as Function0<Any?>
                (second as MutableState<Any?>).value = false
                onConfirm.invoke()
                return Unit
            }
            19 -> {
                val enumSerializer = first as z<*>
                val serialName = second as String
                val values = enumSerializer.a
                // Sizes the descriptor to the number of constants, then adds each constant's name
                // in declaration order, with false as the second argument.
                val descriptor: e1_2 = y(serialName, values.size)
                for (value in values) {
                    descriptor.k(value.name, false)
                }
                return descriptor
            }
            20 -> {
                val descriptor = first as SerialDescriptor
                val json = second as o5.d
                // Builds a map from name to element index; the LinkedHashMap keeps entries in
                // element order.
                val map: MutableMap<String, Int> = LinkedHashMap()
                val configuration = json.a
                r.n(descriptor, json)
                val count = descriptor.f()
                for (index in 0 until count) {
                    val annotations = descriptor.h(index) as Iterable<*>
                    val jsonNamesList = ArrayList<Any?>()
                    for (annotation in annotations) {
                        if (annotation is o5.r) {
                            jsonNamesList.add(annotation)
                        }
                    }
                    // Only an element with exactly one o5.r annotation contributes names; elements
                    // with zero or several are skipped.
                    val jsonNames = (if (jsonNamesList.size == 1) jsonNamesList[0] else null) as o5.r?
                    if (jsonNames != null) {
                        val names = jsonNames.names
                        if (names != null) {
                            for (name in names) {
                                // The label affects only the error text: "enum value" when e()
                                // equals g_2.j, otherwise "property".
                                val kindName = if (descriptor.e() == g_2.j) {
                                    "enum value"
                                } else {
                                    "property"
                                }
                                // A name already claimed by an earlier element throws j5.n_2, and
                                // the message names both elements.
                                if (map.containsKey(name)) {
                                    throw j5.n_2(
                                        "The suggested name '" + name + "' for " + kindName + " " +
                                            descriptor.g(index) + " is already one of the names for " + kindName + " " +
                                            descriptor.g((l0.L(name, map) as Number).toInt()) + " in " + descriptor
                                    )
                                }
                                map[name] = index
                            }
                        }
                    }
                }
                // An empty map is replaced by a4.e0_2.b; otherwise the built map is returned.
                return if (map.isEmpty()) a4.e0_2.b else map
            }
            21 -> {
                val readBody = first as ReadBody
                val canvas = second as Canvas

                val callback = readBody.c
                // Nothing is drawn unless both c and b of the ReadBody are set.
                if (callback != null) {
                    val page = readBody.b
                    if (page != null) {
                        val renderer = callback as v0
                        val elements = page.e
                        val size = elements.size
                        var i = 0
                        while (i < size) {
                            val element = elements[i]
                            i++
                            if (element is x5.d) {
                                val config = renderer.b as t5.k
                                // Elements with f set use paint C, and the others use G.
                                val paint = if (element.f) {
                                    config.C
                                } else {
                                    config.G
                                }
                                val chars = element.g
                                val charCount = chars.size
                                // Draws each character separately with drawText, at x = e and y =
                                // h.
                                var j = 0
                                while (j < charCount) {
                                    val ch = chars[j] as x5.a_2
                                    j++
                                    canvas.drawText(ch.f.toString(), ch.e, ch.h, paint)
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            22 -> {
                val regex = first as v4.l_2
                val input = second as CharSequence
                // Matches the regex's field b over the whole input, then passes the matcher to
                // a4.x.f with start 0 and the input.
                val matcher = regex.b.matcher(input)
                return a4.x.f(matcher, 0, input)
            }
            else -> return ReflectionUtils.a(first as Class<*>, second as Method)
        }
    }
}
