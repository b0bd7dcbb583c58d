package com.priratra.chengziqipao;

import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadingPositionContinuation extends ContinuationImpl {
    public BookSummary L$0;
    public BookDetail L$1;
    public List L$2;
    public Iterator L$3;
    public String L$4;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so loadChapters restores its state from these fields rather
        // than from the null arguments.
        this.label |= Integer.MIN_VALUE;
        return ChapterContentLoader.loadChapters(null, null, this);
    }

    public ReadingPositionContinuation(Continuation continuation) {
        super(continuation);
    }
}
