/*
 * Re-runs HomeContent with the arguments captured when this object was created, taking the
 * composer and an int the way a composable lambda does. All three tags make exactly the same call.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenContentComposable implements Function2 {
   public final String title;
   public final List items;
   public final Map entries;
   public final List onSelect;
   public final Function1 onChange;
   public final Function1 onAction;
   public final Function2 onDismiss;
   public final Function1 enabled;
   public final boolean expanded;
   public final boolean loading;
   public final Function0 onRetry;
   /**
    * Change masks saved from the original call and handed back on every re-run.
    */
   public final int $changed;
   public final int $changed1;
   public final int tag;

   @Override
   public final Object invoke(Object p1, Object p2) {
      switch (this.tag) {
         case 0:
            Composer composer = (Composer)p1;
            ((Number)p2).intValue();
            // Setting bit 0 of the first mask sets the force flag that the composer reads, so
            // HomeContent runs its body instead of skipping. updateChangedFlags then adjusts both
            // masks for the re-run.
            HomeScreenKt.HomeContent(this.title, this.items, this.entries, this.onSelect, this.onChange, this.onAction, this.onDismiss, this.enabled, this.expanded, this.loading, this.onRetry, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.$changed1));
            break;
         case 1:
            composer = (Composer)p1;
            ((Number)p2).intValue();
            HomeScreenKt.HomeContent(this.title, this.items, this.entries, this.onSelect, this.onChange, this.onAction, this.onDismiss, this.enabled, this.expanded, this.loading, this.onRetry, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.$changed1));
            break;
         default:
            composer = (Composer)p1;
            ((Number)p2).intValue();
            HomeScreenKt.HomeContent(this.title, this.items, this.entries, this.onSelect, this.onChange, this.onAction, this.onDismiss, this.enabled, this.expanded, this.loading, this.onRetry, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.$changed1));
      }

      return Unit.INSTANCE;
   }

   /**
    * Stores every argument unchanged. The tag only picks a switch branch, and every branch makes
    * the same call.
    */
   public ScreenContentComposable(String title, List items, Map entries, List onSelect, Function1 onChange, Function1 onAction, Function2 onDismiss, Function1 enabled, boolean expanded, boolean loading, Function0 onRetry, int $changed, int $changed1, int tag) {
      this.tag = tag;
      this.title = title;
      this.items = items;
      this.entries = entries;
      this.onSelect = onSelect;
      this.onChange = onChange;
      this.onAction = onAction;
      this.onDismiss = onDismiss;
      this.enabled = enabled;
      this.expanded = expanded;
      this.loading = loading;
      this.onRetry = onRetry;
      this.$changed = $changed;
      this.$changed1 = $changed1;
   }
}
