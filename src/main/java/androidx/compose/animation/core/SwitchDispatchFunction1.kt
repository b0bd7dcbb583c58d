/*
 * Packs many unrelated one-argument callbacks into one function object. Each instance captures two
 * values and an integer kind, and invoke casts the captured values and its argument to the types
 * that kind expects. It then forwards them to a static helper or runs a short inline body. Most
 * kinds forward to library helpers; the rest update Compose state, add lazy list items, build a
 * disposer, add key/value elements for a pair of serializers, or remove a pending callback. The
 * kind must match the stored values, because a mismatch shows up only as a ClassCastException when
 * invoke runs.
 */
package androidx.compose.animation.core

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import androidx.compose.foundation.contextmenu.ContextMenuAreaKt
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.contextmenu.ContextMenuState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.style.StyleOuterNode
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.selection.Selection
import androidx.compose.foundation.text.selection.SelectionContainerKt
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.SelectionManagerKt
import androidx.compose.foundation.text.selection.SelectionManager_androidKt
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.composer.gapbuffer.changelist.Operations
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.saveable.serialization.SerializableSaverKt
import androidx.compose.runtime.snapshots.`SnapshotStateList$Companion$CREATOR$1`
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.compose.ui.text.font.TypefaceRequestCache
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditProcessor
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.ViewModelStoreProvider
import androidx.lifecycle.viewmodel.compose.RememberViewModelStoreOwnerKt
import androidx.lifecycle.viewmodel.compose.RememberViewModelStoreProviderKt
import androidx.savedstate.serialization.SavedStateConfiguration
import com.google.common.util.concurrent.u
import com.priratra.chengziqipao.WelfareWebViewDisposer
import com.priratra.chengziqipao.BookSection
import com.priratra.chengziqipao.ItemContentTypes
import com.priratra.chengziqipao.ListItemContent
import com.priratra.chengziqipao.PlayerController
import com.priratra.chengziqipao.SectionItemContent
import kotlin.jvm.internal.e0_2
import kotlinx.serialization.KSerializer
import y4.c0_2

/**
 * Group of one-argument lambdas; [kind] selects which body [invoke] runs
 * with the captured [first] and [second] values.
 */
class SwitchDispatchFunction1(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int
) : (Any?) -> Any? {

    /**
     * Every branch returns directly. Any kind outside 0–28, including a negative one, falls to the
     * else branch, so it is treated as a removeCallbacks pair rather than rejected.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Kinds 0, 2–5, 7, 20 and 21 take a DisposableEffectScope argument, which is the shape
            // of a DisposableEffect block, and return whatever the helper builds.
            0 -> return InfiniteTransitionKt.b(
                first as InfiniteTransition,
                second as InfiniteTransition.TransitionAnimationState<*, *>,
                p1 as DisposableEffectScope
            )
            1 -> return SuspendAnimationKt.c(
                first as Function2<*, *, *>,
                second as TwoWayConverter<*, *>,
                p1 as AnimationScope<*, *>
            )
            2 -> return Transition.b(
                first as c0_2,
                second as Transition<*>,
                p1 as DisposableEffectScope
            )
            3 -> return TransitionKt.c(
                first as SeekableTransitionState<*>,
                second as c0_2,
                p1 as DisposableEffectScope
            )
            4 -> return TransitionKt.f(
                first as Transition<*>,
                second as Transition<*>,
                p1 as DisposableEffectScope
            )
            5 -> return TransitionKt.i(
                first as Transition<*>,
                second as Transition<*>.DeferredAnimation<*, *>,
                p1 as DisposableEffectScope
            )
            // Unlike its neighbours, kind 6 passes first through uncast; only second and the
            // argument are cast, and the argument must be a Function0.
            6 -> {
                val scope = second as c0_2
                val block = p1 as Function0<*>
                return TransitionKt.b(first, scope, block)
            }
            7 -> return TransitionKt.h(
                first as Transition<*>,
                second as Transition<*>.TransitionAnimationState<*, *>,
                p1 as DisposableEffectScope
            )
            // The cast order fixes the roles: first must be the Function0, second the
            // ContextMenuState and the argument an Offset. Swapping the captured values at
            // construction fails here, not earlier.
            8 -> return ContextMenuAreaKt.c(
                first as Function0<*>,
                second as ContextMenuState,
                p1 as Offset
            )
            9 -> return StyleOuterNode.a(
                first as e0_2,
                second as StyleOuterNode,
                p1 as TraversableNode
            )
            10 -> return SelectionContainerKt.l(
                first as c0_2,
                second as Clipboard,
                p1 as AnnotatedString
            )
            11 -> return SelectionManager.b(
                first as SelectionManager,
                second as Function1<*, *>,
                p1 as Selection
            )
            12 -> return SelectionManagerKt.b(
                first as SelectionManager,
                second as ContextMenuState,
                p1 as ContextMenuScope
            )
            13 -> return SelectionManager_androidKt.h(
                first as SelectionManager,
                second as Context,
                p1 as TextContextMenuBuilderScope
            )
            // Kinds 14 and 15 pass the argument through uncast, so any value is accepted. They
            // differ only in which Operations class they target, from the gapbuffer or the
            // linkbuffer package.
            14 -> return Operations.a(
                first as Operations,
                second as String,
                p1
            )
            15 -> return androidx.compose.runtime.composer.linkbuffer.changelist.Operations.a(
                first as androidx.compose.runtime.composer.linkbuffer.changelist.Operations,
                second as String,
                p1
            )
            // The argument is unboxed from Any? to Int, so a null or non-Int argument throws here.
            16 -> return `SnapshotStateList$Companion$CREATOR$1`.a(
                first as Parcel,
                second as ClassLoader,
                p1 as Int
            )
            17 -> return FontFamilyResolverImpl.c(
                first as FontFamilyResolverImpl,
                second as TypefaceRequest,
                p1 as Function1<*, *>
            )
            18 -> return TypefaceRequestCache.a(
                first as TypefaceRequestCache,
                second as TypefaceRequest,
                p1 as TypefaceResult
            )
            // Both first and the argument are EditCommand values; the captured command is passed
            // before the processor and the incoming one after it.
            19 -> return EditProcessor.a(
                first as EditCommand,
                second as EditProcessor,
                p1 as EditCommand
            )
            // second is passed uncast, so its type is checked only inside the helper.
            20 -> return RememberViewModelStoreOwnerKt.a(
                first as ViewModelStoreProvider,
                second,
                p1 as DisposableEffectScope
            )
            21 -> return RememberViewModelStoreProviderKt.a(
                first as Lifecycle,
                second as ViewModelStoreProvider,
                p1 as DisposableEffectScope
            )
            // Writes the speed into the state before passing it to the player, so the shown value
            // is updated even if setSpeed throws.
            22 -> {
                val controller = first as PlayerController
                val state = second as MutableState<Any?>
                // Unboxing to Float throws on a null or non-Float argument, before either side
                // effect happens.
                val value = p1 as Float
                state.value = value
                controller.setSpeed(value)
                return Unit
            }
            23 -> {
                val items = first as List<*>
                val onItemClick = second as Function1<*, *>
                val scope = p1 as LazyListScope
                // Registers one lazy item per list element with null keys, content types from
                // ItemContentTypes, and a composable built from the same list and click callback.
                // A list of 5 gives items(5, …); an empty list adds nothing.
                scope.items(
                    items.size,
                    null,
                    ItemContentTypes(items, 2),
                    composableLambdaInstance(802480018, true, ListItemContent(items, onItemClick, 1))
                        as Function4<*, *, *, *, *>
                )
                return Unit
            }
            24 -> {
                val section = first as BookSection
                val state = second as MutableState<*>
                val scope = p1 as LazyListScope
                // The section's items are read once, so the count and both helpers share the same
                // list.
                val items = section.items
                scope.items(
                    items.size,
                    null,
                    ItemContentTypes(items, 3),
                    composableLambdaInstance(2039820996, true, SectionItemContent(items, section, state, 1))
                        as Function4<*, *, *, *, *>
                )
                return Unit
            }
            25 -> {
                val changing = first as MutableState<Any?>
                val progress = second as MutableFloatState
                val value = p1 as Float
                // Sets the flag to true on every call before storing the progress; nothing in this
                // branch sets it back.
                changing.value = true
                progress.floatValue = value
                return Unit
            }
            26 -> {
                val firstState = first as MutableState<*>
                val secondState = second as MutableState<*>
                // The argument is ignored, and a new disposer holding both states is returned on
                // each call.
                return WelfareWebViewDisposer(firstState, secondState)
            }
            27 -> {
                val keySerializer = first as KSerializer<*>
                val valueSerializer = second as KSerializer<*>
                val builder = p1 as l5.a_2
                // Adds two elements, "key" then "value", in that order, each taking the descriptor
                // of its own serializer.
                l5.a_2.a(builder, "key", keySerializer.descriptor)
                l5.a_2.a(builder, "value", valueSerializer.descriptor)
                return Unit
            }
            // Forwards the serializer, configuration and Bundle unchanged and returns the helper's
            // result.
            28 -> return SerializableSaverKt.a(
                first as KSerializer<*>,
                second as SavedStateConfiguration,
                p1 as Bundle
            )
            else -> {
                // Fallback for every other kind: calls removeCallbacks with the captured task on
                // field b of the dispatcher, and ignores the argument.
                val dispatcher = first as z4.d
                val task = second as u
                dispatcher.b.removeCallbacks(task)
                return Unit
            }
        }
    }
}
