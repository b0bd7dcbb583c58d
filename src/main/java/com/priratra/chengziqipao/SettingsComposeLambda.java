/*
 * Calls one of three text composables with a stored text when invoked with a Composer. Mode 0
 * calls BookstoreErrorText, mode 1 calls HomeScreenKt.EmptyState and any other mode calls
 * LoadingState. The second argument is ignored, and the result is always Unit.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SettingsComposeLambda implements Function2 {
    public final int $$changed;
    public final String $text;
    public final int mode;

    public SettingsComposeLambda(String str, int i, int i2) {
        this.mode = i2;
        this.$text = str;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each branch sets the lowest bit of these flags and normalises them with
        // updateChangedFlags before passing them on.
        int changed = this.$$changed;
        Composer composer = (Composer) obj;
        switch (this.mode) {
            case 0: {
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                BookstoreScreenPartsKt.BookstoreErrorText(this.$text, composer, updateChangedFlags);
                break;
            }
            case 1: {
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                HomeScreenKt.EmptyState(this.$text, composer, updateChangedFlags);
                break;
            }
            default: {
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                HomeScreenKt.LoadingState(this.$text, composer, updateChangedFlags);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
