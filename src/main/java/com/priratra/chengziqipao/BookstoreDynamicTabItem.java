/*
 * Renders one dynamic bookstore section as a composable lambda. It looks up the section's books in
 * itemsByCategory, falls back to fallbackItems when there are none, and hands them to
 * pickUnusedBooks together with the shared usedKeys set. It then records the keys of the picked
 * books so that sections composed later skip them, and draws the picks with
 * BookstoreWeeklyMustRead. The onMore action is remembered across recompositions.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class BookstoreDynamicTabItem implements Function3 {
    /**
     * Keyed by HomeConfigSection.id; a missing key is treated the same as an empty list.
     */
    public final Map itemsByCategory;
    public final HomeConfigSection section;
    /**
     * Shared and mutated during composition: keys added by this section are seen by every section
     * composed after it, so the order of composition decides which section shows which book.
     */
    public final LinkedHashSet usedKeys;
    public final Function1 onSelect;
    public final BookstoreSearchParams sectionState;
    public final Function1 onChange;
    public final List fallbackItems;

    public BookstoreDynamicTabItem(Map map, HomeConfigSection homeConfigSection, LinkedHashSet linkedHashSet, Function1 onSelect, BookstoreSearchParams sectionState, Function1 onChange, List fallbackItems) {
        this.itemsByCategory = map;
        this.section = homeConfigSection;
        this.usedKeys = linkedHashSet;
        this.onSelect = onSelect;
        this.sectionState = sectionState;
        this.onChange = onChange;
        this.fallbackItems = fallbackItems;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Composer composer = (Composer) obj2;
        int intValue = ((Number) obj3).intValue();
        // The body runs unless the flags have bit 16 set and bit 1 clear; in that case
        // skipToGroupEnd keeps the previous output.
        if (composer.shouldExecute((intValue & 17) != 16, intValue & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1738856674, intValue, -1, "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:501)");
            }
            HomeConfigSection homeConfigSection = this.section;
            List list = (List) this.itemsByCategory.get(homeConfigSection.id);
            Collection collection = list == null ? EmptyList.INSTANCE : list;
            // Sections without their own items show the fallback items
            List items = (List) (collection.isEmpty() ? this.fallbackItems : collection);
            // pickUnusedBooks gets the count 5 and the usedKeys set as it stood before this
            // section's own keys are added below.
            ArrayList picked = BookstoreScreenParts.pickUnusedBooks(items, this.usedKeys, 5);
            CollectionsKt.addAll(this.usedKeys, (Iterable) BookstoreScreenParts.bookKeys(picked));
            boolean showMore = homeConfigSection.showMore;
            Function1 onChange = this.onChange;
            // The single | evaluates both checks, so the composer records both slots on every
            // pass; the action is rebuilt only when onChange or the section instance changes, or
            // when nothing was remembered yet.
            boolean changed = composer.changed(onChange) | composer.changedInstance(homeConfigSection);
            Object rememberedValue = composer.rememberedValue();
            if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new SectionActionLambda(onChange, homeConfigSection, 1);
                composer.updateRememberedValue(rememberedValue);
            }
            Function0 onMore = (Function0) rememberedValue;
            BookstoreScreenParts.BookstoreWeeklyMustRead(picked, this.onSelect, this.sectionState, showMore, onMore, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
