/*
 * Handles a tap on the PagerView reader. The first Integer argument picks a zone, while the second
 * is only unboxed, so it must be a non-null Integer, and is otherwise unused. Below 30 turns back
 * a page and above 70 turns forward. In both edge zones ApiConfig.setToolbarVisible is called
 * first when the toolbar layout is visible. Values from 30 to 70 inclusive always call
 * setToolbarVisible. Every branch returns TRUE.
 */
package com.priratra.chengziqipao;

import android.widget.LinearLayout;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function2;

import reader.PagerView;

public final class VisibilityToggle implements Function2 {

    public final PagerView host;
    /**
     * Holds the toolbar LinearLayout, or null; a null layout counts as not visible.
     */
    public final MutableState toolbarState;
    public final int variant;
    public final MutableState visibleState;

    public VisibilityToggle(PagerView pagerView, MutableState mutableState, MutableState mutableState2, int i) {
        this.variant = i;
        this.host = pagerView;
        this.toolbarState = mutableState;
        this.visibleState = mutableState2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int intValue = (Integer) obj;
        ((Integer) obj2).intValue();
        switch (this.variant) {
            case 0: {
                PagerView pagerView = this.host;
                MutableState mutableState = this.toolbarState;
                LinearLayout linearLayout = (LinearLayout) mutableState.getValue();
                // Visibility 0 is View.VISIBLE.
                boolean z = linearLayout != null && linearLayout.getVisibility() == 0;
                MutableState mutableState2 = this.visibleState;
                // Taps on the left or right edge turn the page, taps in the middle toggle the toolbar
                if (intValue < 30) {
                    // For a value of 10 with the toolbar showing, the toolbar state is updated
                    // first and then the page goes back, if it can.
                    if (z) {
                        ApiConfig.setToolbarVisible(mutableState, mutableState2);
                    }
                    // The check keeps the first page from starting a backward effect.
                    if (pagerView.canScrollPrev()) {
                        pagerView.getPageEffect().startPrevEffect();
                    }
                } else if (intValue > 70) {
                    if (z) {
                        ApiConfig.setToolbarVisible(mutableState, mutableState2);
                    }
                    if (pagerView.canScrollNext()) {
                        pagerView.getPageEffect().startNextEffect();
                    }
                } else {
                    ApiConfig.setToolbarVisible(mutableState, mutableState2);
                }
                // Always reports the tap as handled, whatever the zone.
                return Boolean.TRUE;
            }
            // Uses the same zones and toolbar toggle as variant 0.
            default: {
                PagerView pagerView2 = this.host;
                MutableState mutableState3 = this.toolbarState;
                LinearLayout linearLayout2 = (LinearLayout) mutableState3.getValue();
                boolean z2 = linearLayout2 != null && linearLayout2.getVisibility() == 0;
                MutableState mutableState4 = this.visibleState;
                if (intValue < 30) {
                    if (z2) {
                        ApiConfig.setToolbarVisible(mutableState3, mutableState4);
                    }
                    if (pagerView2.canScrollPrev()) {
                        pagerView2.getPageEffect().startPrevEffect();
                    }
                } else if (intValue > 70) {
                    if (z2) {
                        ApiConfig.setToolbarVisible(mutableState3, mutableState4);
                    }
                    if (pagerView2.canScrollNext()) {
                        pagerView2.getPageEffect().startNextEffect();
                    }
                } else {
                    ApiConfig.setToolbarVisible(mutableState3, mutableState4);
                }
                return Boolean.TRUE;
            }
        }
    }
}
