// Stand-in for the ad SDK's "swipe to open" guide (com.belrenor.sdk.basead.ui.guidetoclickv2.SwipeG2CV2View), a plain
// View: its posted step b() ends the guide and hides it.
package com.belrenor.sdk.basead.ui.guidetoclickv2;

import android.content.Context;
import android.view.View;

public class SwipeG2CV2View extends View {
    public SwipeG2CV2View(Context context) {
        super(context);
    }

    public void b() {
        setVisibility(GONE);
    }
}
