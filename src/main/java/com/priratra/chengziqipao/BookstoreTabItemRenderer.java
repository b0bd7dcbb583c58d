/*
 * Renders one bookstore section inside a composable lambda, chosen by tag: tag 0 draws a
 * horizontal recommendation card, tag 1 draws a wide ranking card, and any other tag forwards to a
 * measuring function of the material3 floating action button menu. The fields are typed Object so
 * that one class serves all three branches, and each branch casts them to what it needs. In the
 * two card branches a more callback exists only when title is non-null. That callback is
 * remembered across recompositions and keyed on onAction, section and title.
 */
package com.priratra.chengziqipao;

import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.material3.FloatingActionButtonMenuKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class BookstoreTabItemRenderer implements Function3 {
   public final int tag;
   public final Object section;
   public final Object items;
   public final Object onItemClick;
   public final Object title;
   public final Object state;
   public final Object onAction;

   @Override
   public final Object invoke(Object p1, Object p2, Object p3) {
      switch (this.tag) {
         case 0: {
            Composer composer = (Composer)p2;
            int changedFlags = (Integer)p3;
            // Bits 0 and 4 of the flags decide skipping. Flags whose masked value is 16 (for
            // example 16) let the composer skip when it can, while 17 or 0 make the body run. Bit
            // 0 is also passed on as the force flag.
            if (composer.shouldExecute((changedFlags & 17) != 16, changedFlags & 1)) {
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(-2110333342, changedFlags, -1, "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:481)");
               }

               String sectionTitle;
               HomeConfigSection section = (HomeConfigSection)this.section;
               // The default title is used when there is no section or when its title is null.
               if (section == null || (sectionTitle = section.title) == null) {
                  sectionTitle = "完结推荐";
               }

               Function0 onMoreClick;
               // Separate replace groups for the null and non-null cases keep the remembered slot
               // in a stable place in each case.
               if ((String)this.title == null) {
                  composer.startReplaceGroup(790802864);
                  composer.endReplaceGroup();
                  onMoreClick = null;
               } else {
                  composer.startReplaceGroup(790802865);
                  // The non-short-circuit | makes all three changed calls run, so each one stores
                  // its current value for the next comparison.
                  boolean invalid = composer.changed((Function2)this.onAction) | composer.changedInstance((HomeConfigSection)this.section) | composer.changed((String)this.title);
                  Object remembered = composer.rememberedValue();
                  // A new handler is built only when something changed or on first composition.
                  // Otherwise the stored handler is reused, so the card receives the same callback
                  // instance.
                  if (invalid || remembered == Composer.Companion.getEmpty()) {
                     remembered = new ItemClickHandler((Function2)this.onAction, (HomeConfigSection)this.section, (String)this.title, 0);
                     composer.updateRememberedValue(remembered);
                  }

                  onMoreClick = (Function0)remembered;
                  composer.endReplaceGroup();
               }

               // The 0 passed as the card's changed mask means the card compares every argument
               // itself.
               BookstoreScreenParts.drawHorizontalRecommendCard(sectionTitle, (ArrayList)this.items, (Function1)this.onItemClick, null, onMoreClick, (BookstoreCardState)this.state, composer, 0);
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
               }
            } else {
               // Nothing changed and skipping is allowed, so the card keeps what it drew last
               // time.
               composer.skipToGroupEnd();
            }

            return Unit.INSTANCE;
         }
         case 1: {
            Composer composer = (Composer)p2;
            int changedFlags = (Integer)p3;
            if (composer.shouldExecute((changedFlags & 17) != 16, changedFlags & 1)) {
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(-1473015654, changedFlags, -1, "com.priratra.chengziqipao.BookstoreDynamicTab.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookstoreScreen.kt:476)");
               }

               Function0 onMoreClick;
               if ((String)this.title == null) {
                  composer.startReplaceGroup(-928409410);
                  composer.endReplaceGroup();
                  onMoreClick = null;
               } else {
                  composer.startReplaceGroup(-928409409);
                  boolean invalid = composer.changed((Function2)this.onAction) | composer.changedInstance((HomeConfigSection)this.section) | composer.changed((String)this.title);
                  Object remembered = composer.rememberedValue();
                  if (invalid || remembered == Composer.Companion.getEmpty()) {
                     // Same remember logic as tag 0, except that the handler is built with tag 2.
                     remembered = new ItemClickHandler((Function2)this.onAction, (HomeConfigSection)this.section, (String)this.title, 2);
                     composer.updateRememberedValue(remembered);
                  }

                  onMoreClick = (Function0)remembered;
                  composer.endReplaceGroup();
               }

               BookstoreScreenParts.rankingWideCard((ArrayList)this.items, (Function1)this.onItemClick, (BookstoreCardState)this.state, onMoreClick, composer, 0);
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
               }
            } else {
               composer.skipToGroupEnd();
            }

            return Unit.INSTANCE;
         }
         default:
            // Forwards the six fields together with the measure scope, measurable and constraints,
            // and returns the measure result. Only this branch uses p1.
            return FloatingActionButtonMenuKt.b((MutableState)this.section, (y4.c0_2)this.items, (FiniteAnimationSpec)this.onItemClick, (MutableState)this.title, (FiniteAnimationSpec)this.state, (MutableState)this.onAction, (MeasureScope)p1, (Measurable)p2, (Constraints)p3);
      }
   }

   public BookstoreTabItemRenderer(Object section, Object items, Object onItemClick, Object title, Object state, Object onAction, int tag) {
      this.tag = tag;
      this.section = section;
      this.items = items;
      this.onItemClick = onItemClick;
      this.title = title;
      this.state = state;
      this.onAction = onAction;
   }

   /**
    * Builds a tag 1 renderer, the ranking card, with its arguments already typed.
    */
   public BookstoreTabItemRenderer(ArrayList items, Function1 onItemClick, BookstoreCardState state, String title, Function2 onAction, HomeConfigSection section) {
      this.tag = 1;
      this.items = items;
      this.onItemClick = onItemClick;
      this.state = state;
      this.title = title;
      this.onAction = onAction;
      this.section = section;
   }
}
