/*
 * Zero-argument callback that passes its stored BookSummary to the stored one-argument function
 * and returns Unit.
 */
package com.priratra.chengziqipao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BookSummaryCallback implements Function0 {
    public final int kind;
    public final Function1 onOpen;
    public final BookSummary summary;

    public BookSummaryCallback(Function1 callback, BookSummary book, int kind) {
        this.kind = kind;
        this.onOpen = callback;
        this.summary = book;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Both branches make the same call, so the kind value given to the constructor does not
        // change the result.
        switch (this.kind) {
            case 0:
                this.onOpen.invoke(this.summary);
                return Unit.INSTANCE;
            default:
                this.onOpen.invoke(this.summary);
                return Unit.INSTANCE;
        }
    }
}
