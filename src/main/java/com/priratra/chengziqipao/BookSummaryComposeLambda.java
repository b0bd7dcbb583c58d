/*
 * Calls the banner carousel composable again with a stored episode list, summary, click handler
 * and layout spec, then returns Unit. The Composer arrives as the first argument, and the second
 * argument is not read. The mode field picks a branch, but both branches make the same call with
 * the same stored values.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BookSummaryComposeLambda implements Function2 {
    public final int $$changed;
    public final List $episodes;
    public final Function1 $onEpisodeClick;
    public final BookstoreLayoutSpec $readerState;
    public final BookSummary $summary;
    public final int mode;

    public BookSummaryComposeLambda(List list, BookSummary summary, Function1 function1, BookstoreLayoutSpec s, int i, int i2) {
        this.mode = i2;
        this.$episodes = list;
        this.$summary = summary;
        this.$onEpisodeClick = function1;
        this.$readerState = s;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) obj;
                // Sets the lowest bit of the stored $$changed flags and normalises them with
                // updateChangedFlags before passing them on. The fields are final, so every call
                // computes the same value.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                BookstoreScreenPartsKt.BookstoreConfigImageBannerCarousel(this.$episodes, this.$summary, this.$onEpisodeClick, this.$readerState, composer, updateChangedFlags);
                break;
            }
            default: {
                Composer $composer = (Composer) obj;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                BookstoreScreenPartsKt.BookstoreConfigImageBannerCarousel(this.$episodes, this.$summary, this.$onEpisodeClick, this.$readerState, $composer, updateChangedFlags);
                break;
            }
        }
        return unit;
    }
}
