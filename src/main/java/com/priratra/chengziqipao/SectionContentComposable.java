/*
 * A restart lambda that re-invokes one of two home-screen composables with the captured title,
 * body and changed flags. Mode 0 calls HomeHeader, and any other mode calls
 * HorizontalCategoryTabs. The int passed in as the second argument is read and ignored.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SectionContentComposable implements Function2 {
    public final int mode;
    public final String title;
    public final Function1 body;
    /**
     * These are the caller's changed flags as captured; they are not the value passed to invoke.
     */
    public final int changedFlags;

    public SectionContentComposable(String str, int i, int i2, Function1 function1) {
        this.mode = i2;
        this.title = str;
        this.body = function1;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // 0: header, otherwise: category tabs
        switch (i) {
            case 0:
                // Bit 0 is set on the captured flags, and updateChangedFlags then adjusts them
                // before they are handed to the composable.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                HomeScreenKt.HomeHeader(this.title, this.body, composer, updateChangedFlags);
                break;
            default:
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                HomeScreenKt.HorizontalCategoryTabs(this.title, this.body, composer, updateChangedFlags2);
                break;
        }
        return Unit.INSTANCE;
    }
}
