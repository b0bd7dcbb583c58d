/*
 * Holds the suspended state of BookRepository.getBookDetailWithFallback: a saved int, the last
 * result and the resume label.
 */
package com.priratra.chengziqipao;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BookDetailContinuation extends ContinuationImpl {
   public int savedIndex;
   public Object result;
   public int label;
   public final BookRepository owner;

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The set sign bit marks this as a resumed call, so the repository method reuses this
      // object.
      this.label |= Integer.MIN_VALUE;
      return this.owner.getBookDetailWithFallback(0, this);
   }

   public BookDetailContinuation(BookRepository owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }
}
