/*
 * Dialog dismiss listener that passes each dismissed dialog to BuiltInAdManager.handleDismiss.
 */
package com.priratra.chengziqipao;

import android.content.DialogInterface;

public final class AdDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BuiltInAdManager.handleDismiss(dialogInterface);
    }
}
