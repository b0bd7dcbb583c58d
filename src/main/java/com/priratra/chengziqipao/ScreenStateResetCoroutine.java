/*
 * Runs once as a coroutine to reset a player screen: it reads the current entry, stops audio,
 * clears the selection, hides the dialog and sheet, picks what to display, resets loading and
 * saves reading progress. create builds a fresh copy bound to a new continuation, invoke starts
 * that copy, and invokeSuspend does all the work without suspending. Error and empty entries are
 * swapped for the fallback entry's value.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ScreenStateResetCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableState displayedState;
    public final MutableState loadState;
    public final State currentState;
    public final MutableState selection;
    public final MutableState dialogVisible;
    public final MutableState sheetVisible;
    public final State fallbackState;
    public final AudioPlayerController controller;
    public final ReaderParams readerParams;

    public ScreenStateResetCoroutine(AudioPlayerController controller, ReaderParams readerParams, State currentState, MutableState selection, MutableState dialogVisible, MutableState sheetVisible, State fallbackState, MutableState displayedState, MutableState loadState, Continuation continuation) {
        // Arity 2 matches the scope and continuation that invoke receives.
        super(2, continuation);
        this.controller = controller;
        this.readerParams = readerParams;
        this.currentState = currentState;
        this.selection = selection;
        this.dialogVisible = dialogVisible;
        this.sheetVisible = sheetVisible;
        this.fallbackState = fallbackState;
        this.displayedState = displayedState;
        this.loadState = loadState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ScreenStateResetCoroutine(this.controller, this.readerParams, this.currentState, this.selection, this.dialogVisible, this.sheetVisible, this.fallbackState, this.displayedState, this.loadState, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // A fresh instance runs each time, so the captured states are shared across runs while
        // each run gets its own continuation.
        ScreenStateResetCoroutine coroutine = (ScreenStateResetCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CategoryEntry value;
        // A failed result is rethrown here before any state changes.
        ResultKt.throwOnFailure(result);
        // Read once here; this same value decides both branches below.
        final CategoryEntry current = (CategoryEntry) this.currentState.getValue();
        // Playback stops before the selection and overlays are cleared, in both branches.
        this.controller.stop();
        this.selection.setValue(null);
        this.dialogVisible.setValue(false);
        this.sheetVisible.setValue(false);
        MutableState mutableState = this.displayedState;
        // Error and empty states are replaced by the fallback state.
        final boolean isError = current instanceof ErrorState;
        if (!isError) {
            if (!(current instanceof EmptyState)) {
                value = current;
                mutableState.setValue(value);
                // Both branches set loading back to the default and save progress, differing only
                // in the entry displayed.
                this.loadState.setValue(DefaultLoadingState.INSTANCE);
                ReaderProgressStore.saveProgress(progressOf(this.readerParams));
                return Unit.INSTANCE;
            }
        }
        value = (CategoryEntry) this.fallbackState.getValue();
        mutableState.setValue(value);
        this.loadState.setValue(DefaultLoadingState.INSTANCE);
        ReaderProgressStore.saveProgress(progressOf(this.readerParams));
        return Unit.INSTANCE;
    }

    /** Where listening starts: the book, its chapter (id and title), the chapter index and the start offset. */
    private static ReaderProgressState progressOf(ReaderParams params) {
        // An out-of-range index gives no chapter: with 3 episodes, index 3 or -1 saves a null id
        // and title but keeps that index and offset.
        Episode chapter = params.getStartIndex() >= 0 && params.getStartIndex() < params.getEpisodes().size() ? params.getEpisodes().get(params.getStartIndex()) : null;
        // The save is stamped with the current wall-clock time in milliseconds.
        return new ReaderProgressState(params.getBook().getId(), chapter == null ? null : chapter.getId(), chapter == null ? null : chapter.getTitle(), params.getStartOffset(), params.getStartIndex(), System.currentTimeMillis());
    }
}
