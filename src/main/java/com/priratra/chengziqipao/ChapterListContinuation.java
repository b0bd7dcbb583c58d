/*
 * Keeps the suspended state of BookRepository.searchAcrossCategories in its L$ and I$ fields and
 * resumes that method through the repository held in this$0.
 */
package com.priratra.chengziqipao;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChapterListContinuation extends ContinuationImpl {
    public String L$0;
    public LinkedHashMap L$1;
    public Iterator L$2;
    public String L$3;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final BookRepository this$0;

    public ChapterListContinuation(BookRepository bookRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = bookRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Stores the resumed value and sets the sign bit of label. It then calls
        // searchAcrossCategories again with this object, passing null and 0 for the other
        // arguments.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.searchAcrossCategories(null, 0, this);
    }
}
