/*
 * Callback that starts playing a book. Each call unpacks the book, its chapter list, a chapter
 * index and a string, then launches a PlayBookCoroutine in the captured scope with those values
 * plus the captured player controller and states.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function4;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class BookPlayHandler implements Function4 {
   public final CoroutineScope section;
   public final BookSummary items;
   public final AudioPlayerController onItemClick;
   public final MutableState title;
   public final MutableState state;
   public final MutableState onAction;
   public final MutableState tag;
   public final MutableState lastState;

   @Override
   public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
      BookSummary book = (BookSummary)p1;
      List chapters = (List)p2;
      // Unboxing throws a NullPointerException if the index argument is null.
      int itemIndex = (Integer)p3;
      String auth = (String)p4;
      // launch does not wait for the coroutine, so invoke returns Unit while playback setup may
      // still be in progress. The coroutine reads and writes the five MutableState fields as it
      // runs.
      BuildersKt.launch(this.section, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayBookCoroutine(book, chapters, itemIndex, auth, this.items, this.onItemClick, this.title, this.state, this.onAction, this.tag, this.lastState, null));
      return Unit.INSTANCE;
   }

   public BookPlayHandler(CoroutineScope section, BookSummary items, AudioPlayerController onItemClick, MutableState title, MutableState state, MutableState onAction, MutableState tag, MutableState lastState) {
      this.section = section;
      this.items = items;
      this.onItemClick = onItemClick;
      this.title = title;
      this.state = state;
      this.onAction = onAction;
      this.tag = tag;
      this.lastState = lastState;
   }
}
