package com.priratra.chengziqipao;

public final class SuspendContinuation extends f4.c {
   public int savedIndex;
   public Object result;
   public int label;
   public final BookRepository owner;

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks this as a resume, so getBookDetailWithFallback continues from
      // label instead of starting over.
      this.label |= Integer.MIN_VALUE;
      return this.owner.getBookDetailWithFallback(0, this);
   }

   public SuspendContinuation(BookRepository owner, f4.c completion) {
      super(completion);
      this.owner = owner;
   }
}
