/*
 * Stand-in for the ad network SDK (an ad service, not rebuilt here): only the members this app
 * calls. No ad is ever served: every load answers "no fill".
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }
}
