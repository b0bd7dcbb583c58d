package com.priratra.chengziqipao;

public final class ResultContinuation extends f4.c {

    public final BookRepository repository;
    public Object result;
    public int label;

    public ResultContinuation(BookRepository bookRepository, f4.c continuation) {
        super(continuation);
        this.repository = bookRepository;
    }

    /**
     * Stores the result and sets the sign bit of label before re-entering fetchHomeConfig with
     * this continuation.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetchHomeConfig(null, this);
    }
}
