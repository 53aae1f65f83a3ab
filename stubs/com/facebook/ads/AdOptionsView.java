/*
 * Stand-in for the ad network SDK (an ad service, not rebuilt here): only the members this app
 * calls. No ad is ever served: every load answers "no fill".
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
    }
}
