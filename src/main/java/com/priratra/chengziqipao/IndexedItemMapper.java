package com.priratra.chengziqipao;

import java.util.List;

import kotlin.jvm.functions.Function1;

import z3.d;

/**
 * Maps a list index to the mapper's result for the item at that index; only tag 2 also passes the
 * index itself.
 */
public final class IndexedItemMapper implements Function1 {
   public final int tag;
   public final d mapper;
   public final List items;

   @Override
   public final Object invoke(Object index) {
      // The index must lie inside items, or List.get throws IndexOutOfBoundsException.
      int position = ((Number)index).intValue();
      switch (this.tag) {
         case 0:
            return ((ItemMapper)this.mapper).invoke(this.items.get(position));
         case 1:
            return ((ItemMapper)this.mapper).invoke(this.items.get(position));
         case 2:
            return ((b5.m)this.mapper).invoke(position, this.items.get(position));
         default:
            return ((ItemMapper)this.mapper).invoke(this.items.get(position));
      }
   }

   public IndexedItemMapper(d mapper, List items, int tag) {
      this.tag = tag;
      this.mapper = mapper;
      this.items = items;
   }
}
