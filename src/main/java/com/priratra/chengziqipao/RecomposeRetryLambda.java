/*
 * Restarts one of two banner composables with the banner, book, click handler and layout spec it
 * captured, so Compose can rerun that banner on its own. kind picks the composable: 0 gives the
 * image banner and any other value gives the slim banner.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RecomposeRetryLambda implements Function2 {
    public final int kind;
    public final HomeConfigBanner banner;
    public final BookSummary book;
    public final Function1 onClick;
    public final BookstoreLayoutSpec layoutSpec;
    public final int changed;

    public RecomposeRetryLambda(HomeConfigBanner banner, BookSummary book, Function1 onClick, BookstoreLayoutSpec layoutSpec, int changed, int kind) {
        this.kind = kind;
        this.banner = banner;
        this.book = book;
        this.onClick = onClick;
        this.layoutSpec = layoutSpec;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // kind selects which composable is recomposed
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
            // The changed flags saved from the first call are reused with the lowest bit set, then
            // passed through updateChangedFlags before the rerun.
            int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
            BookstoreScreenPartsKt.BookstoreConfigImageBanner(this.banner, this.book, this.onClick, this.layoutSpec, composer, changedFlags);
            return Unit.INSTANCE;
        }
        // Any kind other than 0 reaches here and reruns the slim banner with the same captured
        // arguments.
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        BookstoreScreenParts.BookstoreConfigSlimBanner(this.banner, this.book, this.onClick, this.layoutSpec, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
