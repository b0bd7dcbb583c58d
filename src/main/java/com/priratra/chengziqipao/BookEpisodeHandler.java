/*
 * Forwards a (BookSummary, Episode) pick to AppScaffoldKt.prepareListen, together with the state
 * holders, ad manager, coroutine scope, player and repository captured at construction. Nothing is
 * computed here. The reward requirement is read from uiState.requireReward at each invoke, not
 * when the handler is built.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Turns a (book, episode) callback into a call to AppScaffoldKt.prepareListen with the captured
 * player, ad and UI state. Both variants make the same call.
 */
public final class BookEpisodeHandler implements Function2 {

    public final MutableState bookState;
    public final MutableState episodeState;
    public final MutableState loadingState;
    public final MutableState menuState;
    public final MutableState speedState;
    public final MutableState volumeState;
    public final AdManager adManager;
    /**
     * Read again on every invoke, so the requireReward value current at tap time is the one
     * passed.
     */
    public final Detail uiState;
    public final AudioPlayerController player;
    public final MutableState pitchState;
    public final CoroutineScope scope;
    public final MutableState progressState;
    /**
     * Selects the switch branch in invoke. 0 and every other value reach identical calls.
     */
    public final int variant;
    public final MutableState errorState;
    public final MutableState sleepState;
    public final BookRepository repository;

    /**
     * Positional order matters: the third to fifth states become speed, pitch and volume, and the
     * sixth to tenth become sleep, loading, error, menu and progress. Swapping two MutableState
     * arguments still compiles but wires the wrong state.
     */
    public BookEpisodeHandler(Detail bookDetail2, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, AdManager adManager, CoroutineScope coroutineScope, AudioPlayerController audioPlayerController, BookRepository bookRepository, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8, MutableState mutableState9, MutableState mutableState10, int i) {
        this.variant = i;
        this.uiState = bookDetail2;
        this.bookState = mutableState;
        this.episodeState = mutableState2;
        this.speedState = mutableState3;
        this.pitchState = mutableState4;
        this.volumeState = mutableState5;
        this.adManager = adManager;
        this.scope = coroutineScope;
        this.player = audioPlayerController;
        this.repository = bookRepository;
        this.sleepState = mutableState6;
        this.loadingState = mutableState7;
        this.errorState = mutableState8;
        this.menuState = mutableState9;
        this.progressState = mutableState10;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Callers must pass a BookSummary and an Episode, or these casts throw ClassCastException.
        BookSummary book = (BookSummary) obj;
        Episode episode = (Episode) obj2;
        switch (this.variant) {
            case 0:
                // prepareListen takes its arguments in a different order from the constructor. The
                // repository and scope sit between the player and sleep states, and the book,
                // episode and reward flag come last.
                AppScaffoldKt.prepareListen(this.bookState, this.episodeState, this.speedState, this.pitchState, this.volumeState, this.adManager, this.scope, this.player, this.repository, this.sleepState, this.loadingState, this.errorState, this.menuState, this.progressState, book, episode, this.uiState.requireReward);
                break;
            default:
                AppScaffoldKt.prepareListen(this.bookState, this.episodeState, this.speedState, this.pitchState, this.volumeState, this.adManager, this.scope, this.player, this.repository, this.sleepState, this.loadingState, this.errorState, this.menuState, this.progressState, book, episode, this.uiState.requireReward);
                break;
        }
        // Returns Unit, since the Function2 result is only a completion marker.
        return Unit.INSTANCE;
    }
}
