/*
 * A no-argument action whose behaviour depends on which constructor built it. The constructor
 * taking a list, box scope, handler and two states sets mode 0, and invoke then reports the
 * current book together with the episode at the reader's current chapter. The other constructor
 * sets mode 1 and takes an optional handler, summary, list, scope and four-argument callback;
 * invoke then hands the list straight to the handler or launches a task. Both modes return Unit.
 */
package com.priratra.chengziqipao;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import reader.PagerView;

public final class ChapterSelectAction implements Function0 {
    /**
     * These four Object fields change type with mode. In mode 1, $scope holds the handler,
     * $onSelectEpisode the summary, $bookState the coroutine scope and $playerState the callback.
     */
    public final Object $bookState;
    public final List $episodes;
    public final Object $onSelectEpisode;
    public final Object $playerState;
    public final Object $scope;
    public final int mode;

    public ChapterSelectAction(List list, BoxScope boxScope, Function2 function2, MutableState mutableState, MutableState mutableState2) {
        this.mode = 0;
        this.$episodes = list;
        this.$scope = boxScope;
        this.$onSelectEpisode = function2;
        this.$bookState = mutableState;
        this.$playerState = mutableState2;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                Function2 function2 = (Function2) this.$onSelectEpisode;
                State state = (MutableState) this.$bookState;
                State state2 = (MutableState) this.$playerState;
                BookDetail bookDetail = (BookDetail) state.getValue();
                // With no book in the state, the action does nothing.
                if (bookDetail != null) {
                    Object obj;
                    try {
                        PagerView pagerView = (PagerView) state2.getValue();
                        // Falls back to chapter 1 when no pager is attached or when reading its
                        // index throws.
                        obj = pagerView != null ? Integer.valueOf(pagerView.getCurChapIndex()) : Integer.valueOf(1);
                    } catch (Throwable th) {
                        obj = new Result.Failure(th);
                    }
                    if (obj instanceof Result.Failure) {
                        obj = Integer.valueOf(1);
                    }
                    // The code treats the chapter index as one-based. Index 3 selects the episode
                    // at position 2, and an index of 0 or one past the list end passes null as the
                    // episode.
                    function2.invoke(ReaderSourcesKt.toSummary(bookDetail), CollectionsKt.getOrNull(this.$episodes, ((Number) obj).intValue() - 1));
                }
                return unit;
            default:
                Function3 function3 = (Function3) this.$scope;
                BookSummary bookSummary = (BookSummary) this.$onSelectEpisode;
                CoroutineScope coroutineScope = (CoroutineScope) this.$bookState;
                Function4 function4 = (Function4) this.$playerState;
                List list = this.$episodes;
                // A supplied handler takes precedence and receives index 0. Otherwise an
                // OpenEpisodesTask is launched in the coroutine scope.
                if (function3 != null) {
                    function3.invoke(bookSummary, list, Integer.valueOf(0));
                } else {
                    BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenEpisodesTask(list, bookSummary, function4, null, 0));
                }
                return unit;
        }
    }

    public ChapterSelectAction(Function3 function3, BookSummary bookSummary, List list, CoroutineScope coroutineScope, Function4 function4) {
        this.mode = 1;
        this.$scope = function3;
        this.$onSelectEpisode = bookSummary;
        this.$episodes = list;
        this.$bookState = coroutineScope;
        this.$playerState = function4;
    }
}
