/*
 * Replays one of two icon composables into a given Composer. The first constructor sets case 0,
 * which redraws IconEntries.NumberedIconEntry; the second sets case 1, which redraws
 * IconOptions.IconOption. The constructors take the same types in different orders, so the one a
 * caller uses decides both the branch and which int lands in which field.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class IconItemComposable implements Function2 {
    public final int caseIndex;
    public final ImageVector icon;
    public final String label;
    public final Function0 onClick;
    /**
     * Its meaning depends on the case: in case 0 it is a number, in case 1 a changed mask.
     */
    public final int changedFlags;
    public final int size;

    /**
     * Order is icon, label, entry number, click handler, changed mask.
     */
    public IconItemComposable(ImageVector imageVector, String str, int i, Function0 onClick, int i3) {
        this.caseIndex = 0;
        this.icon = imageVector;
        this.label = str;
        this.changedFlags = i;
        this.onClick = onClick;
        this.size = i3;
    }

    /**
     * Here the click handler comes before both ints, and the order is icon, label, click handler,
     * changed mask, default mask.
     */
    public IconItemComposable(ImageVector imageVector, String str, Function0 onClick, int i, int i3) {
        this.caseIndex = 1;
        this.icon = imageVector;
        this.label = str;
        this.onClick = onClick;
        this.changedFlags = i;
        this.size = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0: {
                // The Integer that follows is only null-checked, and its value is unused.
                Composer composerObject = (Composer) obj;
                ((Integer) obj2).getClass();
                // In case 0 the force bit goes on size. changedFlags is passed unmodified as the
                // entry's number.
                int i = RecomposeScopeImplKt.updateChangedFlags(this.size | 1);
                // Example: with size 0 the mask becomes 1 before conversion, while changedFlags 3
                // reaches the entry unchanged.
                IconEntries.NumberedIconEntry(this.icon, this.label, this.changedFlags, this.onClick, composerObject, i);
                return Unit.INSTANCE;
            }
            default: {
                Composer composerObject2 = (Composer) obj;
                ((Integer) obj2).getClass();
                // Case 1 reverses this: changedFlags gets the force bit and size passes through
                // unchanged as the default mask.
                IconOptions.IconOption(this.icon, this.label, this.onClick, composerObject2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), this.size);
                return Unit.INSTANCE;
            }
        }
    }
}
