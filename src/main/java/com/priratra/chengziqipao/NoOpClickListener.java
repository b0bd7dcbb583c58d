/*
 * Click listener whose onClick does nothing for any kind value; kind only selects between two
 * empty branches.
 */
package com.priratra.chengziqipao;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public final int kind;

    public NoOpClickListener(int kind) {
        this.kind = kind;
    }

    private final void ignoreClick(View view) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}
