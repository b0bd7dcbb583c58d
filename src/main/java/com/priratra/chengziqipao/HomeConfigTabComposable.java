/*
 * Holds every argument of one composable call so that invoke can replay it into a new Composer.
 * The first constructor serves cases 0 and 1, which cast the fields back and call
 * BookstoreScreenPartsKt.BookstoreDynamicTab. The second constructor fixes case 2 and forwards
 * thirteen untyped slots to a ComposableLambdaImpl. Fields are shared Object slots, so in case 2
 * their names do not say what they hold; only position matters. In every case both changed masks
 * go through updateChangedFlags, with bit 0 forced on the first mask only.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class HomeConfigTabComposable implements Function2 {
    /**
     * 0 or 1 when built by the first constructor, always 2 when built by the second. Any value
     * other than 0 or 1 takes the forwarding branch.
     */
    public final int caseIndex;
    /**
     * Holds the HomeConfigTab in cases 0 and 1, and the ComposableLambdaImpl that is called in
     * case 2.
     */
    public final Object tab;
    public final Object items;
    public final Object tabList;
    public final Object title;
    public final Object subtitle;
    public final Object badge;
    public final Object onTitleClick;
    public final Object onSubtitleClick;
    public final Object onBadgeClick;
    public final Object onRetry;
    public final Object onRefresh;
    public final Object extras;
    public final Object content;
    public final Object config;
    /**
     * The first changed mask. changedFlags2 carries the bits for the parameters that do not fit
     * into this int.
     */
    public final int changedFlags;
    public final int changedFlags2;

    /**
     * Each argument goes to the slot named for its role. Cases 0 and 1 read them back in the same
     * order BookstoreDynamicTab takes them. The last int becomes caseIndex and decides how invoke
     * reads the slots.
     */
    public HomeConfigTabComposable(HomeConfigTab homeConfigTab, List list, String str, Function1 onTitleClick, String str2, Function1 onSubtitleClick, List list2, Map map, String str3, Function1 onBadgeClick, Function2 content, Function1 onRetry, Function1 onRefresh, BookstoreLayoutSpec bookstoreSearchParams, int flags, int flags2, int i) {
        this.caseIndex = i;
        this.tab = homeConfigTab;
        this.items = list;
        this.title = str;
        this.onTitleClick = onTitleClick;
        this.subtitle = str2;
        this.onSubtitleClick = onSubtitleClick;
        this.tabList = list2;
        this.extras = map;
        this.badge = str3;
        this.onBadgeClick = onBadgeClick;
        this.content = content;
        this.onRetry = onRetry;
        this.onRefresh = onRefresh;
        this.config = bookstoreSearchParams;
        this.changedFlags = flags;
        this.changedFlags2 = flags2;
    }

    /**
     * Slots are filled in argument order, obj through obj13, and the default branch hands them
     * back in that same order. For example, obj2 lands in tabList and is passed second.
     */
    public HomeConfigTabComposable(ComposableLambdaImpl composableLambdaImpl, Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, Object obj8, Object obj9, Object obj10, Object obj11, Object obj12, Object obj13, int flags, int flags2) {
        this.caseIndex = 2;
        this.tab = composableLambdaImpl;
        this.items = obj;
        this.tabList = obj2;
        this.title = obj3;
        this.subtitle = obj4;
        this.badge = obj5;
        this.onTitleClick = obj6;
        this.onSubtitleClick = obj7;
        this.onBadgeClick = obj8;
        this.onRetry = obj9;
        this.onRefresh = obj10;
        this.extras = obj11;
        this.content = obj12;
        this.config = obj13;
        this.changedFlags = flags;
        this.changedFlags2 = flags2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0: {
                HomeConfigTab homeConfigTab = (HomeConfigTab) this.tab;
                List list = (List) this.items;
                String str = (String) this.title;
                Function1 onTitleClick = (Function1) this.onTitleClick;
                String str2 = (String) this.subtitle;
                Function1 onSubtitleClick = (Function1) this.onSubtitleClick;
                List list2 = (List) this.tabList;
                Map map = (Map) this.extras;
                String str3 = (String) this.badge;
                Function1 onBadgeClick = (Function1) this.onBadgeClick;
                Function2 content = (Function2) this.content;
                Function1 onRetry = (Function1) this.onRetry;
                Function1 onRefresh = (Function1) this.onRefresh;
                BookstoreLayoutSpec config = (BookstoreLayoutSpec) this.config;
                // The boxed Integer that follows is only null-checked, and its value is unused.
                Composer composerObject = (Composer) obj;
                ((Integer) obj2).getClass();
                // Setting bit 0 forces recomposition. For example, changedFlags 6 becomes 7 before
                // updateChangedFlags.
                BookstoreScreenPartsKt.BookstoreDynamicTab(homeConfigTab, list, str, onTitleClick, str2, onSubtitleClick, list2, map, str3, onBadgeClick, content, onRetry, onRefresh, config, composerObject, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2));
                return Unit.INSTANCE;
            }
            // Identical to case 0; only the case number differs.
            case 1: {
                HomeConfigTab homeConfigTab2 = (HomeConfigTab) this.tab;
                List list3 = (List) this.items;
                String str4 = (String) this.title;
                Function1 onTitleClick2 = (Function1) this.onTitleClick;
                String str5 = (String) this.subtitle;
                Function1 onSubtitleClick2 = (Function1) this.onSubtitleClick;
                List list4 = (List) this.tabList;
                Map map2 = (Map) this.extras;
                String str6 = (String) this.badge;
                Function1 onBadgeClick2 = (Function1) this.onBadgeClick;
                Function2 content2 = (Function2) this.content;
                Function1 onRetry2 = (Function1) this.onRetry;
                Function1 onRefresh2 = (Function1) this.onRefresh;
                BookstoreLayoutSpec config2 = (BookstoreLayoutSpec) this.config;
                Composer composerObject2 = (Composer) obj;
                ((Integer) obj2).getClass();
                BookstoreScreenPartsKt.BookstoreDynamicTab(homeConfigTab2, list3, str4, onTitleClick2, str5, onSubtitleClick2, list4, map2, str6, onBadgeClick2, content2, onRetry2, onRefresh2, config2, composerObject2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2));
                return Unit.INSTANCE;
            }
            default: {
                // tab holds a ComposableLambdaImpl only when the second constructor built this
                // instance.
                ComposableLambdaImpl composableLambdaImpl = (ComposableLambdaImpl) this.tab;
                // Returns whatever the lambda returns instead of Unit. Its sixteen arguments are
                // the thirteen slots, the Composer and the two updated masks.
                return composableLambdaImpl.invoke(this.items, this.tabList, this.title, this.subtitle, this.badge, this.onTitleClick, this.onSubtitleClick, this.onBadgeClick, this.onRetry, this.onRefresh, this.extras, this.content, this.config, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2));
            }
        }
    }
}
