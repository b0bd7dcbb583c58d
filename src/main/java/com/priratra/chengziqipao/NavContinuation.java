package com.priratra.chengziqipao;

public final class NavContinuation extends f4.c {
    public Object result;
    public int label;
    public final BookRepository repository;

    public NavContinuation(BookRepository repository, f4.c completion) {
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
