package androidx.compose.animation.core

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditProcessor
import androidx.lifecycle.Lifecycle
import com.priratra.chengziqipao.`Platform_androidKt$WelfareWebView$lambda$22$0$$inlined$onDispose$1`
import kotlinx.serialization.KSerializer
import com.priratra.chengziqipao.AudioPlayerController
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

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
     * p1 is the call argument. Like first and second, it is cast per kind, and a mismatched value
     * throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            22 -> {
                val controller = first as AudioPlayerController
                val state = second as MutableState<Any?>
                val value = p1 as Float
                // The state is updated before setSpeed, so it already shows the new speed even if
                // setSpeed throws.
                state.value = value
                controller.setSpeed(value)
                return Unit
            }
            25 -> {
                val changing = first as MutableState<Any?>
                val progress = second as MutableFloatState
                val value = p1 as Float
                // changing is set to true on every update, and nothing here resets it.
                changing.value = true
                progress.floatValue = value
                return Unit
            }
            26 -> {
                val firstState = first as MutableState<*>
                val secondState = second as MutableState<*>
                // p1 is ignored. The returned object is built from the two captured states.
                return `Platform_androidKt$WelfareWebView$lambda$22$0$$inlined$onDispose$1`(firstState, secondState)
            }
            27 -> {
                val keySerializer = first as KSerializer<*>
                val valueSerializer = second as KSerializer<*>
                val builder = p1 as ClassSerialDescriptorBuilder
                // Elements are declared in a fixed order, "key" first and then "value", so each
                // gets its index from this order.
                builder.element("key", keySerializer.descriptor)
                builder.element("value", valueSerializer.descriptor)
                return Unit
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
