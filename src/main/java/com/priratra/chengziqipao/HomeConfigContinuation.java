/*
 * Holds the resume state for BookRepository.getHomeConfig; invokeSuspend stores the delivered
 * result and re-enters getHomeConfig with this object as its continuation.
 */
package com.priratra.chengziqipao;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for the suspended BookRepository.getHomeConfig call
public final class HomeConfigContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final BookRepository owner;

    public HomeConfigContinuation(BookRepository bookRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = bookRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this call as a resume rather than a fresh call, and resuming
        // always passes false as the first argument.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getHomeConfig(false, this);
    }
}
