/*
 * Renders one of four composable bodies for the bookstore screen, chosen by type: types 0, 1 and 2
 * draw a home section's content followed by a spacer, and any other type draws a tab header inside
 * a fixed-height Box. The two secondary constructors fill the same eleven fields, so those fields
 * hold different runtime types per branch and invoke casts them back before use. invoke is called
 * as a composable lambda with the composer in p2 and the change flags in p3, and p1 is never read.
 * Each branch skips to its group end when the flags allow skipping.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp
import java.io.Serializable

/**
 * The primary constructor is private and the shared fields are typed Any or Serializable. The
 * section constructor stores a HomeConfigSection, a Map and two LinkedHashSets in them, while the
 * tab constructor stores a HomeConfigTab, two Strings and a List. expandedSet can be typed
 * Serializable because both String and LinkedHashSet implement it.
 */
class BookstoreTabLambda private constructor(
    val type: Int,
    val section: Any,
    val sectionBooks: Any,
    val items: List<BookSummary>,
    val expandedSet: Serializable,
    val collapsedSet: Any,
    val onItemClick: (BookSummary) -> Unit,
    val itemContent: (HomeConfigSection, String) -> Unit,
    val onMore: (BookSummary) -> Unit,
    val onPlay: (BookSummary) -> Unit,
    val tabState: BookstoreSearchParams
) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * This is the tab header form, and it always sets type to 3. It shifts its arguments into the
     * shared fields: tab into section, title into sectionBooks, subtitle into expandedSet and
     * tabBooks into collapsedSet. The else branch of invoke reads them back from those fields.
     */
    constructor(
        tabState: BookstoreSearchParams,
        tab: HomeConfigTab,
        title: String,
        onItemClick: (BookSummary) -> Unit,
        items: List<BookSummary>,
        subtitle: String,
        onMore: (BookSummary) -> Unit,
        tabBooks: List<BookSummary>,
        onPlay: (BookSummary) -> Unit,
        itemContent: (HomeConfigSection, String) -> Unit
    ) : this(3, tab, title, items, subtitle, tabBooks, onItemClick, itemContent, onMore, onPlay, tabState)

    /**
     * This is the section form, and type comes from the caller and must be 0, 1 or 2. Any other
     * value reaches the else branch, whose casts expect the tab form's field types.
     */
    constructor(
        section: HomeConfigSection,
        sectionBooks: Map<*, *>,
        items: List<BookSummary>,
        expandedSet: LinkedHashSet<String>,
        collapsedSet: LinkedHashSet<String>,
        onItemClick: (BookSummary) -> Unit,
        itemContent: (HomeConfigSection, String) -> Unit,
        onMore: (BookSummary) -> Unit,
        onPlay: (BookSummary) -> Unit,
        tabState: BookstoreSearchParams,
        type: Int
    ) : this(type, section, sectionBooks, items, expandedSet, collapsedSet, onItemClick, itemContent, onMore, onPlay, tabState)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Types 0, 1 and 2 differ only in their trace key and trace label; what they draw is
        // identical.
        when (type) {
            0 -> {
                val homeSection = section as HomeConfigSection
                val booksBySection = sectionBooks as Map<*, *>
                val expanded = expandedSet as LinkedHashSet<String>
                val collapsed = collapsedSet as LinkedHashSet<String>
                val composer = p2 as Composer
                val changed = p3 as Int
                // The composer may skip this body only when the flags masked with 0x11 equal 16.
                // For changed = 16, 16 and 0x11 is 16, so the first argument is false and skipping
                // is allowed; for changed = 17 the mask gives 17 and the body runs. When skipped,
                // the else branch calls skipToGroupEnd so the group's earlier content is kept.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The trace start and trace end are guarded by the same check, so a trace
                    // opened here is closed after the spacer.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            632207684, changed, -1,
                            "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:524)"
                        )
                    }
                    // A section id that is absent from the map, or mapped to null, yields an empty
                    // list instead of failing. A value of any other non-list type fails the cast.
                    val books = booksBySection[homeSection.id] as List<BookSummary>? ?: emptyList()
                    BookstoreScreenParts.SectionContent(
                        homeSection, books, items, expanded, collapsed,
                        onItemClick, itemContent, onMore, onPlay, tabState, composer, 8
                    )
                    // The gap below each section is 14 dp when tabState.compact is true and 18 dp
                    // otherwise.
                    SpacerKt.Spacer(
                        SizeKt.height_3ABfNKs(
                            Modifier.Companion_2,
                            Dp.constructor_impl(if (tabState.compact) 14f else 18f)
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
            1 -> {
                val homeSection = section as HomeConfigSection
                val booksBySection = sectionBooks as Map<*, *>
                val expanded = expandedSet as LinkedHashSet<String>
                val collapsed = collapsedSet as LinkedHashSet<String>
                val composer = p2 as Composer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            -63742108, changed, -1,
                            "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:498)"
                        )
                    }
                    val books = booksBySection[homeSection.id] as List<BookSummary>? ?: emptyList()
                    BookstoreScreenParts.SectionContent(
                        homeSection, books, items, expanded, collapsed,
                        onItemClick, itemContent, onMore, onPlay, tabState, composer, 8
                    )
                    SpacerKt.Spacer(
                        SizeKt.height_3ABfNKs(
                            Modifier.Companion_2,
                            Dp.constructor_impl(if (tabState.compact) 14f else 18f)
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
                val homeSection = section as HomeConfigSection
                val booksBySection = sectionBooks as Map<*, *>
                val expanded = expandedSet as LinkedHashSet<String>
                val collapsed = collapsedSet as LinkedHashSet<String>
                val composer = p2 as Composer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            -522377627, changed, -1,
                            "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:511)"
                        )
                    }
                    val books = booksBySection[homeSection.id] as List<BookSummary>? ?: emptyList()
                    BookstoreScreenParts.SectionContent(
                        homeSection, books, items, expanded, collapsed,
                        onItemClick, itemContent, onMore, onPlay, tabState, composer, 8
                    )
                    SpacerKt.Spacer(
                        SizeKt.height_3ABfNKs(
                            Modifier.Companion_2,
                            Dp.constructor_impl(if (tabState.compact) 14f else 18f)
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
            else -> {
                // These casts succeed only for instances built by the tab constructor, whose field
                // layout differs from the section form.
                val tab = section as HomeConfigTab
                val title = sectionBooks as String
                val subtitle = expandedSet as String
                val tabBooks = collapsedSet as List<BookSummary>
                val composer = p2 as Composer
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            -2127182351, changed, -1,
                            "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:448)"
                        )
                    }
                    // The header box spans the full width and is exactly tabState.headerHeight
                    // tall. Its content is placed from the top-start corner, and minimum
                    // constraints are not passed down.
                    val modifier = SizeKt.`fillMaxWidth$default`(Modifier.Companion_2, 0.0f, 1, null)
                    val sizedModifier = SizeKt.height_3ABfNKs(modifier, tabState.headerHeight)
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion_2.topStart, false)
                    // The composite key hash is reduced with hashCode() before it is passed to the
                    // node setup below.
                    val hashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = ComposedModifierKt.materializeModifier(composer, sizedModifier)
                    val companion = ComposeUiNode.Companion_2
                    val constructor = companion.constructor
                    // The node steps run in a fixed order: the applier check, then
                    // startReusableNode, then createNode on first insertion or useNode on
                    // recomposition. After that come the updater writes, the child content and
                    // endNode.
                    if (composer.applier == null) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // The updater receives the measure policy and the composition-local map in the
                    // first helper call and the key hash in the second. The materialized modifier
                    // is written last through set_impl_2.
                    val updater = Updater.constructor_impl(composer)
                    android.support.v4.media.a_2.A(companion, updater, policy, updater, localMap)
                    Updater.set_impl_2(
                        updater, materialized,
                        androidx.compose.animation.core.c.u(companion, updater, hashCode, updater)
                    )
                    // TabHeader is emitted between startReusableNode and endNode, so it becomes
                    // the content of this Box. It receives the tab data and every callback, with 0
                    // as its changed flags.
                    BookstoreScreenParts.TabHeader(
                        tab, title, onItemClick, items, subtitle, onMore, tabBooks,
                        onPlay, itemContent, tabState, composer, 0
                    )
                    composer.endNode()
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
