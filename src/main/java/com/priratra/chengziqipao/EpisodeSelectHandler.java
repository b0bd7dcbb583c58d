/*
 * Two-argument callback that receives a clicked book and episode and forwards them to
 * AppScaffoldKt.requestListen. It also passes the book detail's reward requirement. The fourteen
 * MutableStates, two SnapshotStateLists, ad manager, player controller, scope, library store and
 * repository are stored only to be passed on, in a fixed order. The handler itself reads none of
 * them. Both kinds behave the same, so kind does not change what a click does.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class EpisodeSelectHandler implements Function2 {
    public final int kind;
    public final Detail bookDetail;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableState thirdState;
    public final MutableState fourthState;
    public final MutableState fifthState;
    public final AdManager adManager;
    public final MutableState sixthState;
    public final AudioPlayerController playerController;
    public final CoroutineScope scope;
    public final MutableState seventhState;
    public final MutableState eighthState;
    public final MutableState ninthState;
    public final MutableState tenthState;
    public final MutableState eleventhState;
    public final MutableState twelfthState;
    public final MutableState thirteenthState;
    public final SnapshotStateList firstList;
    public final LibraryStore libraryStore;
    public final SnapshotStateList secondList;
    public final BookRepository repository;
    public final MutableState fourteenthState;

    /**
     * States are stored by position and handed to requestListen in the same positions. Swapping
     * two MutableState arguments here therefore swaps their roles there, with no type error to
     * catch it.
     */
    public EpisodeSelectHandler(Detail bookDetail, MutableState firstState, MutableState secondState, MutableState thirdState, MutableState fourthState, MutableState fifthState, AdManager adManager, MutableState sixthState, AudioPlayerController playerController, CoroutineScope scope, MutableState seventhState, MutableState eighthState, MutableState ninthState, MutableState tenthState, MutableState eleventhState, MutableState twelfthState, MutableState thirteenthState, SnapshotStateList firstList, LibraryStore libraryStore, SnapshotStateList secondList, BookRepository repository, MutableState fourteenthState, int kind) {
        this.kind = kind;
        this.bookDetail = bookDetail;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
        this.adManager = adManager;
        this.sixthState = sixthState;
        this.playerController = playerController;
        this.scope = scope;
        this.seventhState = seventhState;
        this.eighthState = eighthState;
        this.ninthState = ninthState;
        this.tenthState = tenthState;
        this.eleventhState = eleventhState;
        this.twelfthState = twelfthState;
        this.thirteenthState = thirteenthState;
        this.firstList = firstList;
        this.libraryStore = libraryStore;
        this.secondList = secondList;
        this.repository = repository;
        this.fourteenthState = fourteenthState;
    }

    @Override
    // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        BookSummary summary;
        Episode clickedEpisode;
        boolean requireReward;
        switch (this.kind) {
            case 0:
                // Throws ClassCastException if the callback gets anything but a BookSummary and an
                // Episode.
                summary = (BookSummary) obj;
                clickedEpisode = (Episode) obj2;
                // requireReward is read from bookDetail on each click, not captured at
                // construction. If that field changes on the same Detail object, the next click
                // sees the new value.
                requireReward = this.bookDetail.requireReward;
                AppScaffoldKt.requestListen(this.firstState, this.secondState, this.thirdState, this.fourthState, this.fifthState, this.adManager, this.sixthState, this.playerController, this.scope, this.seventhState, this.eighthState, this.ninthState, this.tenthState, this.eleventhState, this.twelfthState, this.thirteenthState, this.firstList, this.libraryStore, this.secondList, this.repository, this.fourteenthState, summary, clickedEpisode, requireReward);
                return Unit.INSTANCE;
            // The default branch repeats case 0 exactly, so every kind value leads to the same
            // requestListen call.
            default:
                summary = (BookSummary) obj;
                clickedEpisode = (Episode) obj2;
                requireReward = this.bookDetail.requireReward;
                AppScaffoldKt.requestListen(this.firstState, this.secondState, this.thirdState, this.fourthState, this.fifthState, this.adManager, this.sixthState, this.playerController, this.scope, this.seventhState, this.eighthState, this.ninthState, this.tenthState, this.eleventhState, this.twelfthState, this.thirteenthState, this.firstList, this.libraryStore, this.secondList, this.repository, this.fourteenthState, summary, clickedEpisode, requireReward);
                return Unit.INSTANCE;
        }
    }
}
