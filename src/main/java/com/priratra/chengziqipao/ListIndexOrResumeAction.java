/*
 * Callback whose tag chooses the work. Tags 0 to 8 take an index into the target list, and any
 * other tag treats the target as a coroutine continuation and resumes it.
 */
package com.priratra.chengziqipao;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListIndexOrResumeAction implements Function1 {
   public final int tag;
   /**
    * Holds a List for tags 0 to 8 and a Continuation for other tags. The constructor does not
    * check which one it was given.
    */
   public final Object target;

   @Override
   public final Object invoke(Object p1) {
      Object result;
      switch (this.tag) {
         case 0:
            // The item is fetched and not kept. An index outside the list throws
            // IndexOutOfBoundsException, and otherwise the call returns null.
            int index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         case 1:
            index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         case 2:
            index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         case 3:
            index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         case 4:
            index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         case 5:
            index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         case 6:
            index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         case 7:
            index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         case 8:
            index = ((Number)p1).intValue();
            ((List)this.target).get(index);
            result = null;
            break;
         default:
            // The throwable is cast but not passed on: the continuation always resumes
            // successfully with Unit, and Unit is also returned. An argument that is not a
            // Throwable fails the cast first.
            Throwable cause = (Throwable)p1;
            kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation)this.target;
            Unit unit = Unit.INSTANCE;
            continuation.resumeWith(unit);
            result = unit;
      }

      return result;
   }

   public ListIndexOrResumeAction(Object target, int tag) {
      this.tag = tag;
      this.target = target;
   }
}
