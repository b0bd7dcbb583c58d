/*
 * Replays one of two icon composables with the same icon, label, click handler and changed mask.
 * caseIndex 0 redraws IconEntries.IconEntry, and any other value redraws
 * IconOptions.IconOptionButton.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class IconWithLabelComposable implements Function2 {
    public final int caseIndex;
    public final ImageVector icon;
    public final String label;
    public final Function0 onClick;
    public final int size;

    /**
     * The last int becomes caseIndex, and the fourth argument is the changed mask, stored as size.
     */
    public IconWithLabelComposable(ImageVector imageVector, String str, Function0 onClick, int i, int i3) {
        this.caseIndex = i3;
        this.icon = imageVector;
        this.label = str;
        this.onClick = onClick;
        this.size = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0: {
                Composer composerObject = (Composer) obj;
                ((Integer) obj2).intValue();
                // Bit 0 forces the replayed call to recompose. For example, a mask of 6 becomes 7
                // before updateChangedFlags.
                IconEntries.IconEntry(this.icon, this.label, this.onClick, composerObject, RecomposeScopeImplKt.updateChangedFlags(this.size | 1));
                return Unit.INSTANCE;
            }
            default: {
                Composer composerObject2 = (Composer) obj;
                ((Integer) obj2).getClass();
                IconOptions.IconOptionButton(this.icon, this.label, this.onClick, composerObject2, RecomposeScopeImplKt.updateChangedFlags(this.size | 1));
                return Unit.INSTANCE;
            }
        }
    }
}
