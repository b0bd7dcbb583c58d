/*
 * Zero-argument callback that calls onItemClick with the captured text and returns Unit. Both tags
 * make the same call, so the tag changes nothing.
 */
package com.priratra.chengziqipao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StringCallbackInvoker implements Function0 {
   public final int tag;
   public final Function1 onItemClick;
   public final String text;

   @Override
   public final Object invoke() {
      switch (this.tag) {
         case 0:
            this.onItemClick.invoke(this.text);
            break;
         default:
            this.onItemClick.invoke(this.text);
      }

      return Unit.INSTANCE;
   }

   public StringCallbackInvoker(int tag, String text, Function1 onItemClick) {
      this.tag = tag;
      this.onItemClick = onItemClick;
      this.text = text;
   }
}
