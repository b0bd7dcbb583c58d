package com.priratra.chengziqipao;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that resets the book list screen and saves reading progress. It clears the
 * controller, the selection, the dialog and the sheet, then publishes a displayed state.
 */
public final class ScreenStateResetCoroutine extends f4.j_2 implements Function2 {
    public final MutableState displayedState;
    public final MutableState loadState;
    public final State currentState;
    public final MutableState selection;
    public final MutableState dialogVisible;
    public final MutableState sheetVisible;
    public final State fallbackState;
    public final BookListController controller;
    public final ReaderParams readerParams;

    public ScreenStateResetCoroutine(BookListController controller, ReaderParams readerParams, State currentState, MutableState selection, MutableState dialogVisible, MutableState sheetVisible, State fallbackState, MutableState displayedState, MutableState loadState, d4.c continuation) {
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
    public final d4.c create(Object value, d4.c continuation) {
        // The incoming value is ignored. The new instance reuses every captured state and
        // parameter, with only the continuation replaced.
        return new ScreenStateResetCoroutine(this.controller, this.readerParams, this.currentState, this.selection, this.dialogVisible, this.sheetVisible, this.fallbackState, this.displayedState, this.loadState, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // This runs invokeSuspend directly and returns unit regardless of its result. That only
        // works because invokeSuspend never suspends.
        ScreenStateResetCoroutine coroutine = (ScreenStateResetCoroutine) create((y4.c0_2) scope, (d4.c) continuation);
        z3.x unit = z3.x.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CategoryEntry value;
        z3.a_2.f(result);
        // This is read before controller.reset(), so the branch below decides on the state as it
        // was before the reset.
        final CategoryEntry current = (CategoryEntry) this.currentState.getValue();
        this.controller.reset();
        this.selection.setValue(null);
        ReaderUtils.setDialogVisible(this.dialogVisible, false);
        ReaderUtils.setSheetVisible(this.sheetVisible, false);
        MutableState mutableState = this.displayedState;
        // Error and empty states are replaced by the fallback state.
        final boolean isError = current instanceof ErrorState;
        // Both paths reset the load state and save progress in the same way. They differ only in
        // which value is displayed.
        if (!isError) {
            if (!(current instanceof EmptyState)) {
                value = current;
                mutableState.setValue(value);
                this.loadState.setValue(DefaultLoadingState.INSTANCE);
                // Progress comes from the readerParams captured at construction, not from any of
                // the states.
                ReaderProgressStore.saveProgress(this.readerParams.bookId, this.readerParams.bookTitle, this.readerParams.chapterIndex, this.readerParams.chapterTitle, this.readerParams.progress);
                return z3.x.a;
            }
        }
        value = (CategoryEntry) this.fallbackState.getValue();
        mutableState.setValue(value);
        this.loadState.setValue(DefaultLoadingState.INSTANCE);
        ReaderProgressStore.saveProgress(this.readerParams.bookId, this.readerParams.bookTitle, this.readerParams.chapterIndex, this.readerParams.chapterTitle, this.readerParams.progress);
        return z3.x.a;
    }
}
