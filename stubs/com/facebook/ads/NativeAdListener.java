/*
 * Stand-in for the ad network SDK (an ad service, not rebuilt here): only the members this app
 * calls. No ad is ever served: every load answers "no fill".
 */
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
