/*
 * Packs five unrelated lambda bodies into one three-argument function object, with the integer b
 * choosing the body and c_3, d and e holding the values each body captured. Branch 0 hands its
 * arguments straight to CarouselItemScopeImpl.a and returns its result. The other four are
 * composable bodies that take the Composer from p2 and the change flags from p3, decide through
 * shouldExecute whether to run or skip, then emit text, a box or a column, and return x.a. Inside
 * each body the composer calls must stay balanced: every startReplaceGroup needs one
 * endReplaceGroup, and every startReusableNode needs one endNode, in nested order.
 */
package androidx.compose.material3.carousel

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnitKt

import com.priratra.chengziqipao.BookstoreScreenParts
import com.priratra.chengziqipao.BookstoreSearchParams
import com.priratra.chengziqipao.HomeScreenKt
import com.priratra.chengziqipao.PreAdConfig

import v4.n_2

import z3.x

/**
 * Compose lambda bodies, selected by [b]:
 * - 0: CarouselItemScopeImpl shape path
 * - 1: BookstoreSearchBox hint text (BookstoreScreen.kt)
 * - 2: BookstoreDynamicTab item content (BookstoreScreen.kt)
 * - 3: HomeContent banner (HomeScreen.kt)
 * - other: PreAdScreen button content (PreAdScreen.kt)
 */
class a_2(
    @JvmField val b: Int,
    @JvmField val c_3: Any?,
    @JvmField val d: Any?,
    @JvmField val e: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The casts on c_3, d, e and p1 to p3 are checked only here, so an instance built with the
     * wrong b for its captured values throws ClassCastException on its first invoke. Branches 2, 3
     * and the last one never read p1.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (b) {
            0 -> return CarouselItemScopeImpl.a(
                c_3 as CarouselItemScopeImpl, d as Shape, e as Density, p1 as Path, p2 as Size, p3 as LayoutDirection)
            1 -> {
                val params = c_3 as BookstoreSearchParams
                val hintText = d as String
                val searchInputState: State<*> = e as MutableState<*>
                val cb = p1 as Function2<*, *, *>
                val composer = p2 as Composer
                var changed = p3 as Int

                // Bits 1 and 2 describe cb, the first lambda parameter. When both are clear its
                // state is unknown, so it is compared by instance: an unchanged cb sets 2 and a
                // new one sets 4. For example, changed = 0 with the same cb becomes 2.
                if (changed and 6 == 0) {
                    changed = changed or
                        if (composer.changedInstance(cb)) 4 else 2
                }
                // Masking with 0x13 keeps the cb bits plus bit 16. Only the value 18 (cb
                // unchanged, bit 16 set) passes false, which lets the composer skip. With changed
                // = 2 the masked value is 2, not 18, so the body runs.
                if (composer.shouldExecute(changed and 0x13 != 18, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(
                        -1590893943, changed, -1,
                        "com.priratra.chengziqipao.BookstoreSearchBox.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:613)"
                    )
                    // The input is read from the MutableState held in e. That read happens inside
                    // this body, so a change to the search text recomposes this scope.
                    val input = (searchInputState.value as TextFieldValue).text
                    // Hint is shown only while the input is blank
                    if (n_2.p0(input)) {
                        // Each branch opens a replace group with its own key and both share the
                        // endReplaceGroup below. The composer can then tell the hint and no-hint
                        // layouts apart when the input switches between them.
                        composer.startReplaceGroup(642722409)
                        // The size is 16 sp when compact and 17 sp otherwise.
                        val hintFontSize = if (params.isCompact) TextUnitKt.getSp(16) else TextUnitKt.getSp(17)
                        TextKt.Text_Nvy7gAk(
                            hintText, null, ColorKt.Color(4291348680L), null,
                            hintFontSize, null,
                            FontWeight.Companion.getSemiBold(), null, 0L, null, null, 0L,
                            TextOverflow.Companion.getEllipsis_gIe3tQ8(), false, 1, 0, null, null, composer,
                            1573248, 24960, 241578,
                        )
                    } else {
                        composer.startReplaceGroup(642891545)
                    }
                    composer.endReplaceGroup()
                    // The result of this helper, called with the cb bits and cb, decides whether
                    // the trace section opened above is closed.
                    if (androidx.compose.animation.core.c.C(composer, changed and 0xe, cb)) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // Reached when shouldExecute refuses, which reuses the previous output of this
                    // group unchanged.
                    composer.skipToGroupEnd()
                }
                return x.a
            }
            2 -> {
                val params = c_3 as BookstoreSearchParams
                val bookItems = d as List<*>
                val onBookClick = e as Function1<*, *>
                val composer = p2 as Composer
                val changed = p3 as Int

                // The skip check here masks with 0x11 and compares against 16. These bodies have
                // no tracked lambda parameter, so bits 0 and 4 alone decide whether the group may
                // be skipped.
                if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(
                        -439418982, changed, -1,
                        "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:453)"
                    )
                    val modifierCompanion = Modifier.Companion
                    val offsetY = params.offsetY
                    val compact = params.isCompact
                    // Only the y offset comes from params. The default mask 1 leaves x at its
                    // default.
                    val boxModifier = OffsetKt.`offset_VpY3zN4$default`(modifierCompanion, 0.0f, offsetY, 1, null)
                    val alignment = Alignment.Companion
                    // The box is top-start aligned and does not propagate minimum constraints. Its
                    // single child is the column built below.
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getTopStart(), false)
                    // The key hash and the composition local map are captured before the node
                    // exists and are passed to the updater helpers right after it is created or
                    // reused.
                    val boxKeyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                    val boxLocalMap = composer.getCurrentCompositionLocalMap()
                    val materializedBoxModifier = ComposedModifierKt.materializeModifier(composer, boxModifier)
                    val nodeCompanion = ComposeUiNode.Companion
                    val boxConstructor: Function0<ComposeUiNode> = nodeCompanion.getConstructor()
                    if (composer.getApplier() == null) ComposablesKt.invalidApplier()
                    composer.startReusableNode()
                    // A new node is created on first composition, while later recompositions reuse
                    // the existing one at this position. Swapping these branches would break the
                    // node tree.
                    if (composer.getInserting()) composer.createNode(boxConstructor)
                    else composer.useNode()
                    val boxUpdater = Updater.constructor_impl(composer)
                    android.support.v4.media.a_2.A(nodeCompanion, boxUpdater, boxPolicy, boxUpdater, boxLocalMap)
                    Updater.set_impl_2(boxUpdater, materializedBoxModifier,
                        androidx.compose.animation.core.c.u(nodeCompanion, boxUpdater, boxKeyHash, boxUpdater))
                    // Kept as the receiver scope for the box content.
                    val boxScope = BoxScopeInstance

                    // Rounded top corners with a vertical gradient background
                    val columnModifier = PaddingKt.`padding_qDBjuR0$default`(
                        BackgroundKt.`background$default`(
                            ClipKt.clip(
                                SizeKt.`fillMaxWidth$default`(modifierCompanion, 0.0f, 1, null),
                                RoundedCornerShapeKt.`RoundedCornerShape_a9UjIt4$default`(
                                    Dp.constructor_impl(if (compact) 24f else 30f),
                                    Dp.constructor_impl(if (compact) 24f else 30f), 0.0f, 0.0f, 12, null
                                )
                            ),
                            Brush.Companion.`verticalGradient_8A_3gB4$default`(
                                Brush.Companion,
                                a4.x.H(arrayOf(
                                    Color.box_impl(ColorKt.Color(4294965230L)),
                                    Color.box_impl(ColorKt.Color(4294244607L)),
                                    Color.box_impl(ColorKt.Color(4293851377L))
                                )),
                                0.0f, 0.0f, 0, 14, null
                            ),
                            null, 0.0f, 6, null
                        ),
                        0.0f,
                        if (compact) Dp.constructor_impl(0f) else Dp.constructor_impl(2f),
                        0.0f, 0.0f, 13, null
                    )
                    // The column stacks its children from the top and aligns them to the start
                    // edge.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        androidx.compose.foundation.layout.Arrangement.getTop(),
                        alignment.getStart(), composer, 0
                    )
                    val columnKeyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                    val columnLocalMap = composer.getCurrentCompositionLocalMap()
                    val materializedColumnModifier = ComposedModifierKt.materializeModifier(composer, columnModifier)
                    val columnConstructor: Function0<ComposeUiNode> = nodeCompanion.getConstructor()
                    if (composer.getApplier() == null) ComposablesKt.invalidApplier()
                    // This is a second node nested inside the box, so its endNode must come before
                    // the box's endNode.
                    composer.startReusableNode()
                    if (composer.getInserting()) composer.createNode(columnConstructor)
                    else composer.useNode()
                    val columnUpdater = Updater.constructor_impl(composer)
                    android.support.v4.media.a_2.A(nodeCompanion, columnUpdater, columnPolicy, columnUpdater, columnLocalMap)
                    Updater.set_impl_2(columnUpdater, materializedColumnModifier,
                        androidx.compose.animation.core.c.u(nodeCompanion, columnUpdater, columnKeyHash, columnUpdater))
                    val columnScope = ColumnScopeInstance

                    // The grid receives the whole list and the click callback. Any per-item layout
                    // is left to BookstoreScreenParts.
                    BookstoreScreenParts.bookstoreTwoColumnGrid(
                        bookItems, onBookClick, params, composer, 0
                    )
                    // This call closes the column.
                    composer.endNode()
                    // This call closes the outer box. Removing either call leaves the node stack
                    // unbalanced.
                    composer.endNode()
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
                } else {
                    composer.skipToGroupEnd()
                }
                return x.a
            }
            3 -> {
                val safeBanners = c_3 as List<*>
                val onClickBook = d as Function1<*, *>
                val placeholderBanners = e as List<*>
                val composer = p2 as Composer
                val changed = p3 as Int

                if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(
                        -1204197954, changed, -1,
                        "com.priratra.chengziqipao.HomeContent.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:406)"
                    )
                    // An empty safeBanners list falls back to placeholderBanners. For example,
                    // zero loaded banners and three placeholders shows the three placeholders. If
                    // both lists are empty, Banner receives an empty list.
                    val displayBanners = if (safeBanners.isNotEmpty()) safeBanners else placeholderBanners
                    // Banner gets the composer and 0 as its change flags, so it decides on its own
                    // whether to skip.
                    Banner(
                        displayBanners, onClickBook, composer, 0
                    )
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
                } else {
                    composer.skipToGroupEnd()
                }
                return x.a
            }
            else -> {
                // The PreAdConfig supplies only the button label here. The two states in d and e
                // choose what appears inside the button.
                val state = c_3 as PreAdConfig
                val isLoading: State<*> = d as MutableState<*>
                val isLoaded: State<*> = e as MutableState<*>
                val composer = p2 as Composer
                val changed = p3 as Int

                if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(
                        1688910714, changed, -1,
                        "com.priratra.chengziqipao.PreAdScreen.<anonymous>.<anonymous>.<anonymous> (PreAdScreen.kt:195)"
                    )
                    val modifierCompanion = Modifier.Companion
                    // The gradient is clipped to a 28 dp rounded shape and fills all available
                    // space, so the parent sets the button's final size.
                    val modifier = BackgroundKt.`background$default`(
                        SizeKt.`fillMaxSize$default`(modifierCompanion, 0.0f, 1, null),
                        Brush.Companion.`horizontalGradient_8A_3gB4$default`(
                            Brush.Companion,
                            a4.x.H(arrayOf(
                                Color.box_impl(ColorKt.Color(4294929259L)),
                                Color.box_impl(ColorKt.Color(4294938195L))
                            )),
                            0.0f, 0.0f, 0, 14, null
                        ),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(28f)), 0.0f, 4, null
                    )
                    val alignment = Alignment.Companion
                    // The box aligns its content top-start by default. Each child overrides this
                    // with align(center).
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getTopStart(), false)
                    val ck = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                    val localMap = composer.getCurrentCompositionLocalMap()
                    val modifierOuter = ComposedModifierKt.materializeModifier(composer, modifier)
                    val nodeCompanion = ComposeUiNode.Companion
                    val factory: Function0<ComposeUiNode> = nodeCompanion.getConstructor()
                    // This follows the same create-or-reuse node sequence as branch 2, but with a
                    // single box, so only one endNode follows.
                    if (composer.getApplier() == null) ComposablesKt.invalidApplier()
                    composer.startReusableNode()
                    if (composer.getInserting()) composer.createNode(factory)
                    else composer.useNode()
                    val composerV = Updater.constructor_impl(composer)
                    android.support.v4.media.a_2.A(nodeCompanion, composerV, measurePolicy, composerV, localMap)
                    Updater.set_impl_2(composerV, modifierOuter,
                        androidx.compose.animation.core.c.u(nodeCompanion, composerV, ck, composerV))
                    val boxScope: BoxScope = BoxScopeInstance

                    // Button text while idle, progress indicator otherwise
                    if (!(isLoading.value as Boolean) && !(isLoaded.value as Boolean)) {
                        // The text branch and the spinner branch use different group keys, so
                        // switching between them replaces one subtree with the other instead of
                        // patching it.
                        composer.startReplaceGroup(1537891524)
                        TextKt.Text_Nvy7gAk(
                            state.buttonText, boxScope.align(modifierCompanion, alignment.getCenter()), 0L, null,
                            TextUnitKt.getSp(18), null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L,
                            0, false, 0, 0, null, null, composer, 1597440, 0, 262060,
                        )
                        composer.endReplaceGroup()
                    } else {
                        // The spinner shows whenever either flag is true. For example, isLoading
                        // false with isLoaded true still shows the 24 dp white indicator with a 2
                        // dp stroke, not the label. A null value in either state fails the Boolean
                        // cast.
                        composer.startReplaceGroup(1537581865)
                        ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(
                            boxScope.align(SizeKt.size_3ABfNKs(modifierCompanion, Dp.constructor_impl(24f)), alignment.getCenter()),
                            Color.Companion.getWhite_0d7_KjU(), Dp.constructor_impl(2f), 0L, 0, 0.0f, composer,
                            432, 56,
                        )
                        composer.endReplaceGroup()
                    }

                    // This call closes the single box node opened above.
                    composer.endNode()
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
                } else {
                    composer.skipToGroupEnd()
                }
                return x.a
            }
        }
    }
}
