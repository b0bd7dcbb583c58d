/*
 * Zero-argument action with two uses, chosen by constructor. Kind 0 saves the current playback
 * position and duration, then switches the player-state holder to the main tabs page. Kind 1
 * clears the buffering flag and opens the reader for a given book and episode. Two Object fields
 * hold different types for each kind, so each branch casts them back to what its constructor
 * stored.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.media3.common.Player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlayerActionFunction implements Function0 {
    public final int kind;
    public final MutableState busyState;
    public final SnapshotStateList firstList;
    /**
     * Holds an AudioPlayerController for kind 0 and a BookSummary for kind 1.
     */
    public final Object controllerOrBook;
    /**
     * Holds a MutableState for kind 0 and an Episode for kind 1.
     */
    public final Object stateOrEpisode;
    public final LibraryStore libraryStore;
    public final SnapshotStateList secondList;
    public final MutableState firstState;
    public final MutableState secondState;

    /**
     * The parameter order differs from the kind-0 constructor, and the argument types decide which
     * overload, and so which kind, is used.
     */
    public PlayerActionFunction(MutableState busyState, SnapshotStateList firstList, BookSummary bookSummary, Episode episode, LibraryStore libraryStore, SnapshotStateList secondList, MutableState firstState, MutableState secondState) {
        this.kind = 1;
        this.busyState = busyState;
        this.firstList = firstList;
        this.controllerOrBook = bookSummary;
        this.stateOrEpisode = episode;
        this.libraryStore = libraryStore;
        this.secondList = secondList;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    public PlayerActionFunction(AudioPlayerController audioPlayerController, SnapshotStateList firstList, LibraryStore libraryStore, SnapshotStateList secondList, MutableState busyState, MutableState firstState, MutableState secondState, MutableState playerState) {
        this.kind = 0;
        this.controllerOrBook = audioPlayerController;
        this.firstList = firstList;
        this.libraryStore = libraryStore;
        this.secondList = secondList;
        this.busyState = busyState;
        this.firstState = firstState;
        this.secondState = secondState;
        this.stateOrEpisode = playerState;
    }

    @Override
    // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                AudioPlayerController audioPlayerController = (AudioPlayerController) this.controllerOrBook;
                MutableState playerState = (MutableState) this.stateOrEpisode;
                Player player = audioPlayerController.player;
                // With no player the position falls back to 0 ms, while the duration still comes
                // from the controller.
                long positionMs = player != null ? player.getCurrentPosition() : 0L;
                long duration = audioPlayerController.getDuration();
                // Progress is saved before the page is switched to the main tabs.
                AppScaffoldKt.savePlaybackProgress(this.firstList, this.libraryStore, this.secondList, this.busyState, this.firstState, this.secondState, positionMs, duration, true);
                playerState.setValue(MainTabsPage.INSTANCE);
                return Unit.INSTANCE;
            default:
                BookSummary bookSummary = (BookSummary) this.controllerOrBook;
                Episode episode = (Episode) this.stateOrEpisode;
                // Buffering is cleared before openReader, so the flag is already off even if
                // opening the reader throws.
                AppScaffoldKt.setIsBuffering(this.busyState, false);
                AppScaffoldKt.openReader(this.firstList, bookSummary, episode, this.libraryStore, this.secondList, this.firstState, this.secondState);
                return Unit.INSTANCE;
        }
    }
}
