/*
 * Wraps a single book-card composable call as a Function2 that the Composer can call again later.
 * The constructor stores the book, modifier, click handler, layout spec and changed flags. invoke
 * takes the Composer and redraws with those same values, choosing the poster card or the small
 * cover with title from kind.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BookSummaryContentLambda implements Function2 {
    /**
     * Changed flags from the first call; every later invoke derives its flags from this stored
     * value and not from the second argument.
     */
    public final int changed;
    public final BookSummary book;
    public final Modifier modifier;
    public final Function1 onBookClick;
    public final BookstoreLayoutSpec state;
    // 0 = poster card, otherwise small cover with title.
    public final int kind;

    public BookSummaryContentLambda(int changed, int kind, Modifier modifier, BookSummary book, BookstoreLayoutSpec state, Function1 onBookClick) {
        this.kind = kind;
        this.book = book;
        this.modifier = modifier;
        this.onBookClick = onBookClick;
        this.state = state;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer mComposer = (Composer) obj;
        ((Integer) obj2).intValue();
        // OR-ing 1 sets bit 0 of the stored flags before updateChangedFlags adjusts them, and both
        // card branches receive this same value.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        BookSummary book = this.book;
        Modifier modifier = this.modifier;
        Function1 onBookClick = this.onBookClick;
        switch (this.kind) {
            case 0:
                BookstoreScreenPartsKt.BookstorePosterBookCard(book, modifier, onBookClick, this.state, mComposer, updateChangedFlags);
                break;
            default:
                BookstoreScreenPartsKt.BookstoreSmallCoverWithTitle(book, modifier, onBookClick, this.state, mComposer, updateChangedFlags);
                break;
        }
        return Unit.INSTANCE;
    }
}
