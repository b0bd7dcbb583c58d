/*
 * Packs several unrelated Function3 bodies into one class, picking the body by type and reading
 * its single argument from payload. Types 0, 1 and 2 are composable bodies that get the composer
 * in p2 and the change flags in p3: a bold label, a spacer sized by compact mode, and a round
 * clickable close button. Types 3 and 4 ignore all three arguments and act on payload alone. Any
 * other type passes p1, cast to Throwable, to payload.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt

/**
 * The real type of payload depends on type: a String for 0, a BookstoreSearchParams for 1, a
 * Function0 for 2, an i5.c for 3, an i5.i for 4 and an a4.a_2 otherwise. A mismatch fails the cast
 * in invoke.
 */
class ComposeSlotLambda(
    val payload: Any?,
    val type: Int
) : Function3<Any?, Any?, Any?, Unit> {
    constructor(mutex: i5.c, owner: i5.b) : this(mutex, 3)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (type) {
            0 -> {
                val label = payload as String
                val composer = p2 as Composer
                val changed = p3 as Int
                // This is the same skip test as the other composable bodies: when the flags masked
                // with 0x11 equal 16, skipToGroupEnd runs instead of drawing.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            1585623, changed, -1,
                            "com.priratra.chengziqipao.PrimaryAction.<anonymous> (AppScaffold.kt:1983)"
                        )
                    }
                    // The label is drawn with only its font weight set to bold; every other text
                    // parameter is left at its default.
                    TextKt.Text_Nvy7gAk(
                        label, null, 0L, null, 0L, null, FontWeight.Companion.bold, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, null, composer, 1572864, 0, 262078
                    )
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val params = payload as BookstoreSearchParams
                val composer = p2 as Composer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            -717399933, changed, -1,
                            "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:477)"
                        )
                    }
                    // This gives the same gap as the section spacer in the bookstore tab, with the
                    // test written the other way round: 18 dp unless compact, 14 dp when compact.
                    SpacerKt.Spacer(
                        SizeKt.height_3ABfNKs(
                            Modifier.Companion_2,
                            Dp.constructor_impl(if (!params.compact) 18f else 14f)
                        ),
                        composer,
                        0
                    )
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val onClose = payload as Function0<*>
                val composer = p2 as Composer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            1610461444, changed, -1,
                            "com.priratra.chengziqipao.WelfareGateDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (WelfareScreen.kt:471)"
                        )
                    }
                    // The button is a 28 dp square clipped to a circle before its background is
                    // drawn, so the fill stays round.
                    val modifier = BackgroundKt.`background_bw27NRU$default`(
                        ClipKt.clip(
                            SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(28f)),
                            RoundedCornerShapeKt.circleShape
                        ),
                        ColorKt.Color(684239210), null, 2, null
                    )
                    // The click handler is built from onClose and stored in the slot table. It is
                    // rebuilt only when onClose changes, or on first composition while the slot
                    // still holds the empty marker. Later recompositions therefore reuse the same
                    // instance.
                    val closeChanged = composer.changed(onClose)
                    var onClick = composer.rememberedValue()
                    if (closeChanged || onClick === Composer.Companion_2.empty) {
                        onClick = coil3.network.ktor2.a_2(8, onClose)
                        composer.updateRememberedValue(onClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val clickableModifier = ClickableKt.`clickable_oSLSa3U$default`(
                        modifier, false, null, null, null, onClick as Function0<Unit>, 15, null
                    )
                    // The box centers its content, so the glyph sits in the middle of the circle.
                    // Node setup follows the same order as the tab header box: start, create or
                    // reuse, updater writes, then end.
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion_2.center, false)
                    val hashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = ComposedModifierKt.materializeModifier(composer, clickableModifier)
                    val companion = ComposeUiNode.Companion_2
                    val constructor = companion.constructor
                    if (composer.applier == null) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val updater = Updater.constructor_impl(composer)
                    android.support.v4.media.a_2.A(companion, updater, policy, updater, localMap)
                    Updater.set_impl_2(
                        updater, materialized,
                        androidx.compose.animation.core.c.u(companion, updater, hashCode, updater)
                    )
                    val sp = TextUnitKt.getSp(14)
                    // The ✕ glyph is drawn bold at 14 sp with a fixed colour, as the only child of
                    // the circular box.
                    TextKt.Text_Nvy7gAk(
                        "\u2715", null, ColorKt.Color(4287262011L), null, sp, null,
                        FontWeight.Companion.bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 1597830, 0, 262058
                    )
                    composer.endNode()
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val mutex = payload as i5.c
                // Field h of the payload is set to null before g(null) is called on it. p1, p2 and
                // p3 are not read.
                i5.c.h.set(mutex, null)
                mutex.g(null)
            }
            // Type 4 uses payload alone. The last branch needs p1 to be a Throwable, and a null or
            // differently typed p1 fails that cast.
            4 -> (payload as i5.i).c()
            else -> (payload as a4.a_2).invoke(p1 as Throwable)
        }
    }
}
