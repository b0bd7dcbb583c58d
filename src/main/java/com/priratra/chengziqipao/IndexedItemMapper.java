/*
 * Maps a list position to a mapper's result for the item at that position.
 */
package com.priratra.chengziqipao;

import java.util.List;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class IndexedItemMapper implements Function1 {
   public final int tag;
   public final Function mapper;
   public final List items;

   @Override
   public final Object invoke(Object index) {
      int position = ((Number)index).intValue();
      // Tag 2 passes both the index and the item to a two-argument mapper, and every other tag
      // passes only the item. An index outside the list throws IndexOutOfBoundsException.
      switch (this.tag) {
         case 0:
            return ((Function1)this.mapper).invoke(this.items.get(position));
         case 1:
            return ((Function1)this.mapper).invoke(this.items.get(position));
         case 2:
            return ((Function2)this.mapper).invoke(position, this.items.get(position));
         default:
            return ((Function1)this.mapper).invoke(this.items.get(position));
      }
   }

   public IndexedItemMapper(Function mapper, List items, int tag) {
      this.tag = tag;
      this.mapper = mapper;
      this.items = items;
   }
}
