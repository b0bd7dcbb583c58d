/*
 * Turns user drags on a seek bar into screen brightness. Progress below 10 is raised to 10,
 * written to the shared brightness state, read back, and applied to the current activity's window
 * as a fraction of 255. Both mode branches behave the same, and the touch tracking callbacks do
 * nothing.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.compose.runtime.MutableState;
import kotlin.ranges.RangesKt;

public final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final MutableState<Integer> brightnessState;

    public BrightnessSeekListener(int i, MutableState mutableState) {
        this.mode = i;
        this.brightnessState = mutableState;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z9) {
        switch (this.mode) {
            case 0:
                // z9 is the fromUser flag, so progress set from code changes neither the state nor
                // the window.
                if (z9) {
                    // Example: progress 3 is raised to 10, stored as 10 and applied as 10 / 255,
                    // about 0.039.
                    if (i < 10) {
                        i = 10;
                    }
                    MutableState<Integer> mutableState = this.brightnessState;
                    Integer numValueOf = Integer.valueOf(i);
                    mutableState.setValue(numValueOf);
                    // The applied value is read back from the state, not taken from i, so the
                    // window shows what the state holds.
                    int iIntValue = mutableState.getValue().intValue();
                    Activity activity = AppContextHolder.activity;
                    // With no activity held in AppContextHolder, the state still updates but the
                    // window is left as it was.
                    if (activity != null) {
                        // Map the 10..255 progress onto the window's 0..1 brightness
                        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                        // coerceIn also caps the value at 255, so 300 gives 1.0 and 128 gives
                        // about 0.502.
                        attributes.screenBrightness = RangesKt.coerceIn(iIntValue, 10, 255) / 255.0f;
                        // The attributes object is changed in place, and the window picks up the
                        // change only when setAttributes is called.
                        activity.getWindow().setAttributes(attributes);
                        break;
                    }
                }
                break;
            default:
                // Same steps as mode 0.
                if (z9) {
                    if (i < 10) {
                        i = 10;
                    }
                    MutableState<Integer> mutableState2 = this.brightnessState;
                    Integer numValueOf2 = Integer.valueOf(i);
                    mutableState2.setValue(numValueOf2);
                    int iIntValue2 = mutableState2.getValue().intValue();
                    Activity activity2 = AppContextHolder.activity;
                    if (activity2 != null) {
                        WindowManager.LayoutParams attributes2 = activity2.getWindow().getAttributes();
                        attributes2.screenBrightness = RangesKt.coerceIn(iIntValue2, 10, 255) / 255.0f;
                        activity2.getWindow().setAttributes(attributes2);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * The switch is empty, so nothing happens when a touch starts in any mode.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }

    /**
     * Likewise empty when a touch ends.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }
}
