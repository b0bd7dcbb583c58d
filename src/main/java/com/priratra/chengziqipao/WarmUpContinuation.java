/*
 * Holds the suspended state of BookRepository.warmUp between resumptions, namely an iterator, the
 * last result and a step label, and each resume re-enters warmUp with this same object.
 */
package com.priratra.chengziqipao;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class WarmUpContinuation extends ContinuationImpl {
    public Iterator iterator;
    public Object result;
    public int label;
    public final BookRepository repository;

    public WarmUpContinuation(BookRepository repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the top bit and keeps the other bits of label before warmUp reads it back.
        this.label |= Integer.MIN_VALUE;
        return this.repository.warmUp(this);
    }
}
