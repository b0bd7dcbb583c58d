package com.priratra.chengziqipao;

/**
 * Kind 0 repeats the network toast on an AdsActivity3. (The other kinds, a vendor SDK's device-id
 * statistics upload, are gone.)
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
                return;
        }
    }
}
