package com.priratra.chengziqipao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import vms.VmsIdStore;

/**
 * One Runnable for two jobs picked by kind. 0 repeats the network toast on an AdsActivity3, and
 * any other value flushes counters kept in VmsIdStore static fields. target must match the kind,
 * or run throws ClassCastException.
 */
public final class ToastOrIdUploadTask implements Runnable {
    public final int kind;
    public final Object target;

    public ToastOrIdUploadTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AdsActivity3 adsActivity3 = (AdsActivity3) this.target;
                adsActivity3.showNetworkToast();
                // Reposts itself, so the toast repeats every NETWORK_TOAST_INTERVAL until the
                // runnable is removed from the handler.
                adsActivity3.handler.postDelayed(this, adsActivity3.NETWORK_TOAST_INTERVAL);
                return;
            default:
                int oaidPart = VmsIdStore.oaidA + VmsIdStore.oaidB + VmsIdStore.oaidC;
                int vaidD = VmsIdStore.vaidD;
                // Uploads only when the summed counters are positive. Otherwise both the insert
                // and the reset are skipped.
                if (oaidPart + vaidD + (VmsIdStore.vaidA + VmsIdStore.vaidB + VmsIdStore.vaidC + vaidD) + (VmsIdStore.aaidA + VmsIdStore.aaidB + VmsIdStore.aaidC + VmsIdStore.aaidD) > 0) {
                    ContentValues contentValues = new ContentValues();
                    // bulkInsert takes an array, here holding the single row.
                    ContentValues[] contentValuesArray = new ContentValues[]{contentValues};
                    VmsIdStore vmsIdStore = (VmsIdStore) this.target;
                    contentValues.put("oaid", VmsIdStore.formatId(vmsIdStore, VmsIdStore.oaidA, VmsIdStore.oaidB, VmsIdStore.oaidC, VmsIdStore.oaidD));
                    contentValues.put("vaid", VmsIdStore.formatId(vmsIdStore, VmsIdStore.vaidA, VmsIdStore.vaidB, VmsIdStore.vaidC, VmsIdStore.vaidD));
                    contentValues.put("aaid", VmsIdStore.formatId(vmsIdStore, VmsIdStore.aaidA, VmsIdStore.aaidB, VmsIdStore.aaidC, VmsIdStore.aaidD));
                    VmsContext vmsContext = VmsIdStore.vmsContext;
                    // Throws NullPointerException if vmsContext is null.
                    vmsContext.getClass();
                    Uri parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo");
                    if (parse != null) {
                        try {
                            // Logs the row count returned by bulkInsert, while any exception is
                            // logged and swallowed.
                            Log.d("VMS_SDK_DB", "insert:" + ((Context) vmsContext.owner).getContentResolver().bulkInsert(parse, contentValuesArray));
                        } catch (Exception e) {
                            Log.e("VMS_SDK_DB", "return insert is error");
                        }
                    }
                    // Counters are zeroed whether or not the insert succeeded, so a failed upload
                    // drops those counts.
                    VmsIdStore.aaidB = 0;
                    VmsIdStore.aaidA = 0;
                    VmsIdStore.vaidB = 0;
                    VmsIdStore.vaidA = 0;
                    VmsIdStore.oaidB = 0;
                    VmsIdStore.oaidA = 0;
                    VmsIdStore.aaidD = 0;
                    VmsIdStore.aaidC = 0;
                    VmsIdStore.vaidD = 0;
                    VmsIdStore.vaidC = 0;
                    VmsIdStore.oaidD = 0;
                    VmsIdStore.oaidC = 0;
                }
                return;
        }
    }
}
