// Stand-in for the ad SDK's "twist to open" guide (com.belrenor.sdk.basead.ui.guidetoclickv2.TwistG2CV2View), a plain
// View: its posted step e() ends the guide and hides it.
package com.belrenor.sdk.basead.ui.guidetoclickv2;

import android.content.Context;
import android.view.View;

public class TwistG2CV2View extends View {
    public TwistG2CV2View(Context context) {
        super(context);
    }

    public void e() {
        setVisibility(GONE);
    }
}
