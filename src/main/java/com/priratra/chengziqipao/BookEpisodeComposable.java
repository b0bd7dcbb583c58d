/*
 * Replays AppScaffoldKt.FloatingPlayer into a given Composer with the captured summary, episode,
 * controller, flag, two callbacks and changed mask. Both branches of invoke make the same call, so
 * caseIndex does not change what is drawn.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class BookEpisodeComposable implements Function2 {
    public final int caseIndex;
    public final BookSummary summary;
    public final Episode episode;
    public final AudioPlayerController appState;
    public final boolean isLocked;
    public final Function0 onClick;
    public final Function0 onDismiss;
    public final int changedFlags;

    /**
     * Parameter and field names differ: isPlaying is kept as isLocked and onToggle as onDismiss.
     * Pass arguments by position.
     */
    public BookEpisodeComposable(BookSummary bookSummary, Episode episode, AudioPlayerController bookListController, boolean isPlaying, Function0 onClick, Function0 onToggle, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.summary = bookSummary;
        this.episode = episode;
        this.appState = bookListController;
        this.isLocked = isPlaying;
        this.onClick = onClick;
        this.onDismiss = onToggle;
        this.changedFlags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0: {
                Composer composerObject = (Composer) obj;
                ((Integer) obj2).intValue();
                // The Integer argument above is only unboxed, and its value is unused. OR-ing 1
                // sets bit 0, which forces the replayed call to recompose. For example, a stored
                // mask of 4 becomes 5 before updateChangedFlags adjusts it.
                int i = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                AppScaffoldKt.FloatingPlayer(this.summary, this.episode, this.appState, this.isLocked, this.onClick, this.onDismiss, composerObject, i);
                break;
            }
            default: {
                Composer composerObject2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int i2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                AppScaffoldKt.FloatingPlayer(this.summary, this.episode, this.appState, this.isLocked, this.onClick, this.onDismiss, composerObject2, i2);
                break;
            }
        }
        // Both cases fall through to here and always return Unit.
        return kotlin.Unit.INSTANCE;
    }
}
