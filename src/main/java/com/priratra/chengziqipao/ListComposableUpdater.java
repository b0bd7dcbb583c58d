/*
 * Recomposition callback that redraws one of two bookstore navigation sections using the stored
 * items, click handler and layout spec. Kind 0 draws the square navigation, and any other kind
 * draws the category navigation.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ListComposableUpdater implements Function2 {
    public final int kind;
    public final List items;
    public final Function2 onItemClick;
    public final BookstoreLayoutSpec searchParams;
    public final int flags;

    public ListComposableUpdater(List items, Function2 onItemClick, BookstoreLayoutSpec searchParams, int flags, int kind) {
        this.kind = kind;
        this.items = items;
        this.onItemClick = onItemClick;
        this.searchParams = searchParams;
        this.flags = flags;
    }

    @Override
    // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // ORs 1 into the stored flags and runs them through updateChangedFlags before passing them
        // on; for example, stored flags 4 go in as 5. The second invoke argument is not used.
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        switch (this.kind) {
            case 0:
                BookstoreScreenParts.BookstoreConfigSquareNav(this.items, this.onItemClick, this.searchParams, composer, changedFlags);
                return Unit.INSTANCE;
            default:
                BookstoreScreenParts.BookstoreConfigCategoryNav(this.items, this.onItemClick, this.searchParams, composer, changedFlags);
                return Unit.INSTANCE;
        }
    }
}
