/*
 * Suspension state for BookRepository.fetchHomeConfig. invokeSuspend stores the resumed value,
 * sets the sign bit of label to flag a resume, and re-enters fetchHomeConfig with this object as
 * its continuation.
 */
package com.priratra.chengziqipao;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchHomeConfigContinuation extends ContinuationImpl {

    public final BookRepository repository;
    public Object result;
    public int label;

    public FetchHomeConfigContinuation(BookRepository bookRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = bookRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetchHomeConfig(null, this);
    }
}
