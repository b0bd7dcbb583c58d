/*
 * Connects a Compose disposable effect to a shared playback-request hook. The effect branch builds
 * a case-0 copy of itself over the same scope and states, stores it in
 * ApiConfig.playbackRequestHandler, and returns a PlaybackRequestHandlerDisposer as the effect's
 * disposal result. Each request later handed to that stored function starts a
 * ScreenStateResetCoroutine in the captured scope, with the controller, the request and all seven
 * states.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Function1 with two behaviours picked by caseIndex. 0 takes a ReaderParams request and launches work;
 * any other value takes a DisposableEffectScope. Both branches share one captured scope and set of
 * states.
 */
public final class AppScaffoldLambda implements Function1 {
    /**
     * Fixed at construction. The default branch always builds its copy with 0, so the stored
     * handler always takes the launching path.
     */
    public final int caseIndex;
    public final CoroutineScope scope;
    public final AudioPlayerController appState;
    public final State drawerState;
    public final MutableState pendingFlag;
    public final MutableState selectedTab;
    public final MutableState snackbarState;
    public final State visibleState;
    public final MutableState dialogState;
    public final MutableState refreshState;

    /**
     * Arguments are stored in order, and the default branch passes the fields back in the same
     * order to rebuild an identical instance with caseIndex 0.
     */
    public AppScaffoldLambda(CoroutineScope coroutineScope, AudioPlayerController bookListController, State state, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, State state2, MutableState mutableState4, MutableState mutableState5, int i3) {
        this.caseIndex = i3;
        this.scope = coroutineScope;
        this.appState = bookListController;
        this.drawerState = state;
        this.pendingFlag = mutableState;
        this.selectedTab = mutableState2;
        this.snackbarState = mutableState3;
        this.visibleState = state2;
        this.dialogState = mutableState4;
        this.refreshState = mutableState5;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0:
                // Launches the reset coroutine in the captured scope for the given request
                ReaderParams playbackRequest = (ReaderParams) obj;
                // getClass() on the request throws a NullPointerException on a null argument
                // before any coroutine is created.
                playbackRequest.getClass();
                ScreenStateResetCoroutine screenStateResetCoroutine = new ScreenStateResetCoroutine(this.appState, playbackRequest, this.drawerState, this.pendingFlag, this.selectedTab, this.snackbarState, this.visibleState, this.dialogState, this.refreshState, null);
                // launch returns without waiting. EmptyCoroutineContext adds nothing to the
                // scope's own context, and DEFAULT schedules the body right away on that context's
                // dispatcher.
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, screenStateResetCoroutine);
                return Unit.INSTANCE;
            default:
                // Publishes the launching variant while the effect is active
                ((DisposableEffectScope) obj).getClass();
                // Each time the effect runs it builds a new instance, and that instance replaces
                // whatever the static field held before.
                ApiConfig.playbackRequestHandler = new AppScaffoldLambda(this.scope, this.appState, this.drawerState, this.pendingFlag, this.selectedTab, this.snackbarState, this.visibleState, this.dialogState, this.refreshState, 0);
                return new PlaybackRequestHandlerDisposer();
        }
    }
}
