/*
 * Continuation frame for a suspended TtsPlayer.speak call. It holds an episode, the last resumed
 * result and a state label.
 */
package com.priratra.chengziqipao;

public final class EpisodeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Episode episode;
    public Object result;
    public int label;

    public EpisodeContinuation(kotlin.coroutines.Continuation<Object> completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label, marking this call as a resumption, and then re-enters speak
        // with null and this frame.
        this.label |= Integer.MIN_VALUE;
        TtsPlayer ttsPlayer = TtsPlayer.INSTANCE;
        return TtsPlayer.speak(null, this);
    }
}
