package androidx.compose.foundation

import a4.s

import android.content.Context

import androidx.compose.foundation.border.BorderLogic
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.j_2
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionStateKt
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState_androidKt
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.compose.LifecycleEffectKt
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.compose.LifecycleStartStopEffectScope

import coil3.compose.AsyncImagePainter
import coil3.compose.internal.UtilsKt

import com.priratra.chengziqipao.AppContextHolder
import com.priratra.chengziqipao.AudioPlayerController
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.BookstoreSearchParams
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.IndexedItemMapper
import com.priratra.chengziqipao.LambdaDispatcher
import com.priratra.chengziqipao.LibraryPrefs
import com.priratra.chengziqipao.LibraryStore
import com.priratra.chengziqipao.ListIndexOrResumeAction
import com.priratra.chengziqipao.ListItemContent

import kotlin.jvm.internal.d0
import kotlin.jvm.internal.e0_2

import y4.c0_2

/**
 * One-argument callback whose behaviour is picked by kind. Each branch casts first, second and
 * third to its own types, so values that don't match the kind fail with a ClassCastException when
 * invoked.
 */
class k(val kind: Int, val first: Any?, val second: Any?, val third: Any?) : (Any?) -> Any? {
    /**
     * Stores ctx as first and root as second to match the default branch's casts (a String key,
     * then the list state). Kind 16 has no case of its own and falls through to else.
     */
    constructor(root: MutableState<*>, ctx: String, setter: (Any?) -> Unit) : this(16, ctx, root, setter)

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                return BasicTooltipKt.c(first as String, second as c0_2, third as BasicTooltipState, arg as SemanticsPropertyReceiver)
            }
            1 -> {
                return TextFieldSelectionState.k(first as d0, second as TextFieldSelectionState, third as d0, arg as Offset)
            }
            2 -> {
                return TextFieldSelectionStateKt.a(first as Function0<Unit>, second as TextFieldSelectionState, third as Function0<Unit>, arg as Offset)
            }
            3 -> {
                return TextFieldSelectionState_androidKt.d(first as TextFieldSelectionState, second as c0_2, third as Context, arg as TextContextMenuBuilderScope)
            }
            4 -> {
                return Transformations.a(first as Function1<Any?, Any?>, second as e0_2, third as MediatorLiveData<*>, arg)
            }
            5 -> {
                return LifecycleEffectKt.o(first as LifecycleOwner, second as Lifecycle.Event, third as State<() -> Unit>, arg as DisposableEffectScope)
            }
            6 -> {
                return LifecycleEffectKt.p(first as LifecycleOwner, second as LifecycleStartStopEffectScope, third as Function1<LifecycleStartStopEffectScope, Unit>, arg as DisposableEffectScope)
            }
            7 -> {
                return LifecycleEffectKt.l(first as LifecycleOwner, second as LifecycleResumePauseEffectScope, third as Function1<*, Unit>, arg as DisposableEffectScope)
            }
            8 -> {
                return BorderLogic.e(first as BorderLogic, second as RoundRect, third as Brush, arg as DrawScope)
            }
            9 -> {
                return BorderLogic.b(first as BorderLogic, second as Rect, third as Brush, arg as DrawScope)
            }
            10 -> {
                return UtilsKt.c(first as Painter, second as Painter, third as Painter, arg as AsyncImagePainter.State)
            }
            11 -> {
                return UtilsKt.a(first as Function1<*, *>, second as Function1<*, *>, third as Function1<*, *>, arg as AsyncImagePainter.State)
            }
            12 -> {
                arg as DisposableEffectScope
                val list = first as SnapshotStateList<*>
                val store = second as LibraryStore
                val prefs = third as LibraryPrefs
                // Builds a kind 6 reload action that refills the list from the store and prefs
                // each time it runs.
                val item = j_2(6, list, store, prefs)
                AppContextHolder.listeners.add(item)
                // The dispose action is built from the same instance that was just added to the
                // listeners.
                val onDisposeEffect = s(item, 19)
                return arg.onDispose { onDisposeEffect.invoke() }
            }
            13 -> {
                arg as LazyGridScope
                val list = first as List<BookSummary>
                val book = second as Function1<BookSummary, Unit>
                val active = third as BookstoreSearchParams
                // Grid count is the list size when the effect runs. The fixed number is the
                // composable group key and must stay stable across recompositions.
                arg.items(list.size, IndexedItemMapper(LambdaDispatcher(0), list, 0), null, ListIndexOrResumeAction(list, 0), ComposableLambdaKt.composableLambdaInstance(-1117249557, true, ListItemContent(list, book, active, 0)))
                return Unit
            }
            14 -> {
                val player = first as AudioPlayerController
                val duration = second as MutableLongState
                val progress = third as MutableLongState
                arg as Float
                // Scales the total by the slider fraction, truncating toward zero, e.g. 200000 *
                // 0.25 = 50000. The Long is multiplied as a Float, so very large totals lose low
                // digits.
                progress.longValue = (duration.longValue * arg).toLong()
                // The progress state is written before seeking, so the UI shows the target
                // position even before the player reports it.
                player.seekTo(progress.longValue)
                return Unit
            }
            15 -> {
                arg as LazyListScope
                val list = first as List<Episode>
                val book = second as Episode
                val active = third as Function1<Episode, Unit>
                val group = b5.m(15)
                // Unlike the grid case, no span argument is passed. The list size is read once
                // here.
                arg.items(list.size, IndexedItemMapper(group, list, 2), ListIndexOrResumeAction(list, 4), ComposableLambdaKt.composableLambdaInstance(2039820996, true, ListItemContent(list, book, active, 2)))
                return Unit
            }
            else -> {
                arg as LazyListScope
                val key = first as String
                val list = second as MutableState<List<Episode>>
                val book = third as Function1<Episode, Unit>
                // The list is read once, so the item count and the rows passed to the content come
                // from the same list.
                val contents = list.value
                // The key is null, so rows are identified by position only.
                arg.items(contents.size, null, ListIndexOrResumeAction(contents, 6), ComposableLambdaKt.composableLambdaInstance(802480018, true, ListItemContent(contents, key, book, 3)))
                return Unit
            }
        }
    }
}
