/*
 * Recomposition callback that redraws either a toggle row or a toggle switch with a fixed title,
 * checked value and change handler. The constructor used picks the target. Title first gives kind
 * 1, which draws ToggleSwitch. Checked first gives kind 0, which draws ToggleRow.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableFlagsUpdater implements Function2 {
    public final int kind;
    public final String title;
    public final boolean checked;
    public final Function0 onCheckedChange;
    public final int flags;

    public ComposableFlagsUpdater(String title, boolean checked, Function0 onCheckedChange, int flags) {
        this.kind = 1;
        this.title = title;
        this.checked = checked;
        this.onCheckedChange = onCheckedChange;
        this.flags = flags;
    }

    public ComposableFlagsUpdater(boolean checked, String title, Function0 onCheckedChange, int flags) {
        this.kind = 0;
        this.checked = checked;
        this.title = title;
        this.onCheckedChange = onCheckedChange;
        this.flags = flags;
    }

    @Override
    // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Only the Composer argument is used; the second argument is ignored.
        Composer composer = (Composer) obj;
        // ORs 1 into the stored flags, then passes them through updateChangedFlags; for example,
        // stored flags 6 go in as 7. Both branches receive the same resulting mask.
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        switch (this.kind) {
            case 0:
                ToggleRowComposables.ToggleRow(this.title, this.onCheckedChange, this.checked, composer, changedFlags);
                return Unit.INSTANCE;
            default:
                ToggleSwitchComposables.ToggleSwitch(this.title, this.onCheckedChange, this.checked, composer, changedFlags);
                return Unit.INSTANCE;
        }
    }
}
