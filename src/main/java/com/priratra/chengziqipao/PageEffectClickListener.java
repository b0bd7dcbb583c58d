/*
 * Applies a chosen page effect when its option is clicked. It records the choice in Compose state,
 * saves the reader settings, switches the live pager if there is one, and then runs the shared
 * apply step. It reads the current speed and theme state so the saved settings keep them alongside
 * the new effect. Two contexts are kept apart: settingsContext for saving and appContext for
 * applying.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.view.View;

import androidx.compose.runtime.MutableState;

import effects.PageEffects;
import reader.PagerView;

/**
 * Click handler for one page-effect option. Mode 0 and mode 1 behave alike.
 */
public final class PageEffectClickListener implements View.OnClickListener {
    public final int $effect;
    public final MutableState $effectState;
    public final MutableState $pageState;
    public final MutableState $readerState;
    public final MutableState $selectedEffect;
    public final MutableState $speed;
    public final Context settingsContext;
    public final Context appContext;
    public final int mode;

    public PageEffectClickListener(int i, Context context, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, Context context2, MutableState mutableState5, int i2) {
        this.mode = i2;
        this.$effect = i;
        this.settingsContext = context;
        this.$selectedEffect = mutableState;
        this.$speed = mutableState2;
        this.$effectState = mutableState3;
        this.$readerState = mutableState4;
        this.appContext = context2;
        this.$pageState = mutableState5;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int i = this.$effect;
                Integer valueOf = Integer.valueOf(i);
                MutableState mutableState = this.$selectedEffect;
                // The selected state is set first and then read back for saving, so the saved
                // effect index always equals $effect. For example, clicking the option whose
                // $effect is 2 saves 2 and passes PageEffects.fromIndex(2) to the pager.
                mutableState.setValue(valueOf);
                float floatValue = ((Number) this.$speed.getValue()).floatValue();
                MutableState mutableState2 = this.$effectState;
                PlaybackState.saveReaderSettings(this.settingsContext, floatValue, PlaybackState.themeIndexOf(mutableState2), ((Number) mutableState.getValue()).intValue());
                PagerView pagerView = (PagerView) this.$readerState.getValue();
                // With no pager attached yet, only the saved settings and the apply step change.
                if (pagerView != null) {
                    pagerView.setPageEffect(PageEffects.fromIndex(i));
                }
                PlaybackState.applyPageEffect(this.appContext, this.$pageState, mutableState2, i);
                return;
            default:
                int i2 = this.$effect;
                Integer valueOf2 = Integer.valueOf(i2);
                MutableState mutableState3 = this.$selectedEffect;
                mutableState3.setValue(valueOf2);
                float floatValue2 = ((Number) this.$speed.getValue()).floatValue();
                MutableState mutableState4 = this.$effectState;
                PlaybackState.saveReaderSettings(this.settingsContext, floatValue2, PlaybackState.themeIndexOf(mutableState4), ((Number) mutableState3.getValue()).intValue());
                PagerView pagerView2 = (PagerView) this.$readerState.getValue();
                if (pagerView2 != null) {
                    pagerView2.setPageEffect(PageEffects.fromIndex(i2));
                }
                PlaybackState.applyPageEffect(this.appContext, this.$pageState, mutableState4, i2);
                return;
        }
    }
}
