/*
 * Holds the suspended state of BookRepository.getSystemInfo. On resume it stores the result, sets
 * label's sign bit and calls getSystemInfo again with itself, so the call continues from its saved
 * label.
 */
package com.priratra.chengziqipao;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SystemInfoContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final BookRepository repository;

    public SystemInfoContinuation(BookRepository repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.getSystemInfo(this);
    }
}
