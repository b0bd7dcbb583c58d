/*
 * Holds the locals of ChapterContentLoader.loadChapters across suspensions: the summary, the
 * detail, the chapter list and its iterator, the current url, the last result and the label.
 */
package com.priratra.chengziqipao;

import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChapterContentContinuation extends ContinuationImpl {
    public BookSummary summary;
    public BookDetail detail;
    public List chapters;
    public Iterator iterator;
    public String url;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering loadChapters with this object as its
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return ChapterContentLoader.loadChapters(null, null, this);
    }

    public ChapterContentContinuation(Continuation continuation) {
        super(continuation);
    }
}
