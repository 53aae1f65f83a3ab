/*
 * Hosts the main screen. When AppMy.isNetworkAvailable() is true, it requests a native ad and a
 * native banner ad and wires three buttons. The LTE button either shows the splash interstitial or
 * runs an am start command for the RadioInfo settings screen. The other two buttons open ActScroll
 * or ActNetwork, then try the second splash interstitial. Loading is asynchronous: setNative and
 * showBanner create and request the ads, and the SDK later calls onAdLoaded or the banner
 * listener, which fill the inflated views. onDestroy destroys whichever ads were created.
 */
package com.dorlazo.forcelte;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActMainNetwork extends AppCompatActivity implements NativeAdListener {
    // Shows the interstitial if loaded, otherwise opens the hidden RadioInfo settings screen
    class RadioSettingsClickListener implements View.OnClickListener {
        /**
         * When offline, this always launches RadioInfo after 10 ms. When online with a loaded
         * interstitial, it only shows the ad and returns. When online with an ad that is not
         * loaded yet, it schedules the same launch. When online with no ad object, it falls
         * through to the offline launch. Any exception is logged and the click ends.
         */
        public void onClick(View v) {
            if (AppMy.isNetworkAvailable()) {
                try {
                    // interstitialAd is a static field read from ActSplash; this activity never
                    // loads it, so its state is whatever that class left in it.
                    if (ActSplash.interstitialAd != null && ActSplash.interstitialAd.isAdLoaded()) {
                        ActSplash.interstitialAd.show();
                        return;
                    } else if (ActSplash.interstitialAd != null) {
                        ActSplash.interstitialAd.isAdLoaded();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // The shell command names user 0 and the RadioInfo activity of
                                    // the settings package. An IOException from starting the
                                    // process is only printed.
                                    Runtime.getRuntime().exec("am start --user 0 -n com.android.settings/.RadioInfo");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 10);
                        return;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            // Reached when offline, or when online with interstitialAd null. The no-argument
            // Handler posts to the current thread's looper, which is the main thread because
            // onClick runs there.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        Runtime.getRuntime().exec("am start --user 0 -n com.android.settings/.RadioInfo");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 10);
        }
    }

    /**
     * Inflated from rc_native_ad_unit by setNative and added to nativeLay. onAdLoaded returns
     * early while it is null.
     */
    LinearLayout adView;
    @Nullable
    private LinearLayout adChoicesContainer;
    AdChoicesView adChoicesView;
    private LinearLayout adViewBanner;
    /**
     * Created by showBanner. The banner listener compares incoming ads against this instance, and
     * onDestroy destroys it.
     */
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeBannerAdLayout;
    @Nullable
    private NativeAd nativeAd;
    /**
     * Kept GONE while the native ad loads and made VISIBLE in onAdLoaded.
     */
    LinearLayout nativeLay;

    /**
     * The SDK calls this when a load finishes. The identity check filters out any other Ad.
     * unregisterView runs first so any earlier binding is cleared before viewNative registers
     * adView.
     */
    public void onAdLoaded(Ad ad) {
        try {
            if (nativeAd!=null&&nativeAd==ad){
                if (adView == null) return;
                nativeAd.unregisterView();

                adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
                // Index 0 places the AdChoicesView before any child already in
                // ad_choices_container.
                adChoicesContainer.addView(adChoicesView,0);
                nativeLay.setVisibility(View.VISIBLE);
                ActMainNetwork.viewNative(nativeAd, adView);

                // Set a listener to get notified on changes or
                // when the user interact with the ad.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Only ACTION_DOWN is logged. Returning false leaves the touch unconsumed,
                        // so normal click handling still runs.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            int clickableArea = view.getId();

                            if (clickableArea == R.id.native_ad_call_to_action) {
                                Log.d("", "Call to action button clicked");
                            } else if (clickableArea == R.id.native_ad_media) {
                                Log.d("", "Main image clicked");
                            } else {
                                Log.d("", "Other ad component clicked");
                            }
                        }
                        return false;
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onAdClicked(Ad ad) {
    }

    public void onMediaDownloaded(Ad ad) {
    }

    public void onError(Ad ad, AdError adError) {
    }

    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Ads are requested only when the network check passes. The button listeners are wired either
     * way and check the network again at click time.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (AppMy.isNetworkAvailable()) {
            setNative();
            showBanner();

        }
        findViewById(R.id.button_lte).setOnClickListener(new RadioSettingsClickListener());

        findViewById(R.id.button_scrolll).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The new activity starts before the interstitial check, so navigation happens
                // whether or not an ad is shown. A null or unloaded interstitialAdSecond just
                // skips the ad.
                startActivity(new Intent(ActMainNetwork.this, ActScroll.class));
                if (AppMy.isNetworkAvailable()) {
                    try {
                        if (ActSplash.interstitialAdSecond != null && ActSplash.interstitialAdSecond.isAdLoaded()) {
                            ActSplash.interstitialAdSecond.show();
                        } else if (ActSplash.interstitialAdSecond != null) {
                            ActSplash.interstitialAdSecond.isAdLoaded();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        findViewById(R.id.button_main).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same pattern as the scroll button, with ActNetwork as the destination and the
                // same interstitialAdSecond.
                startActivity(new Intent(ActMainNetwork.this, ActNetwork.class));
                if (AppMy.isNetworkAvailable()) {
                    try {
                        if (ActSplash.interstitialAdSecond != null && ActSplash.interstitialAdSecond.isAdLoaded()) {
                            ActSplash.interstitialAdSecond.show();
                        } else if (ActSplash.interstitialAdSecond != null) {
                            ActSplash.interstitialAdSecond.isAdLoaded();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each ad is destroyed only if it was created, which depends on the network check in
        // onCreate.
        if (nativeAd != null) nativeAd.destroy();
        if (nativeBannerAd != null) nativeBannerAd.destroy();
    }

     /**
      * The ad unit view is inflated with attachToRoot false and then added by hand, so it sits in
      * nativeLay before any ad arrives. nativeLay stays hidden until onAdLoaded fills it.
      */
     void setNative() {
        try {
            nativeLay = findViewById(R.id.nativeLay);
            adView = (LinearLayout) getLayoutInflater().inflate(R.layout.rc_native_ad_unit, nativeLay, false);
            nativeLay.addView(adView);
            if (AppMy.isNetworkAvailable()) {
                nativeLay.setVisibility(View.GONE);
                // The placement id comes from the tfb_native string resource. loadAd returns at
                // once and reports back through this activity's NativeAdListener methods.
                nativeAd = new NativeAd(this, getString(R.string.tfb_native));
                nativeAd.setAdListener(this);
                nativeAd.loadAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds a loaded NativeAd's texts into the child views of adView1 and registers that root for
     * interaction. It is static, so it needs only the ad and the view. A missing view id causes an
     * exception that is caught and printed, which can leave the ad partly bound.
     */
    public static void viewNative(NativeAd nativeAd, View adView1) {
        try {
            AdIconView nativeAdIcon = adView1.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView1.findViewById(R.id.native_ad_title);
            TextView nativeAdBody = adView1.findViewById(R.id.native_ad_body);

            MediaView nativeAdMedia = adView1.findViewById(R.id.native_ad_media);
            TextView nativeAdSponsoredLabel = adView1.findViewById(R.id.native_ad_sponsored_label);
            // The MediaView listener only logs playback and fullscreen events and changes no
            // state.
            nativeAdMedia.setListener(new MediaViewListener() {
                public void onVolumeChange(MediaView mediaView, float f) {
                    Log.i("", "MediaViewEvent: Volume " + f);
                }

                public void onPause(MediaView mediaView) {
                    Log.i("", "MediaViewEvent: Paused");
                }

                public void onPlay(MediaView mediaView) {
                    Log.i("", "MediaViewEvent: Play");
                }

                public void onFullscreenBackground(MediaView mediaView) {
                    Log.i("", "MediaViewEvent: FullscreenBackground");
                }

                public void onFullscreenForeground(MediaView mediaView) {
                    Log.i("", "MediaViewEvent: FullscreenForeground");
                }

                public void onExitFullscreen(MediaView mediaView) {
                    Log.i("", "MediaViewEvent: ExitFullscreen");
                }

                public void onEnterFullscreen(MediaView mediaView) {
                    Log.i("", "MediaViewEvent: EnterFullscreen");
                }

                public void onComplete(MediaView mediaView) {
                    Log.i("", "MediaViewEvent: Completed");
                }
            });
            TextView nativeAdSocialContext = adView1.findViewById(R.id.native_ad_social_context);
            Button nativeAdCallToAction = adView1.findViewById(R.id.native_ad_call_to_action);
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
            // Only the icon, media and call-to-action views are passed as clickable. The title,
            // body and labels are set but not in this list.
            List<View> list = new ArrayList<>();
            list.add(nativeAdIcon);
            list.add(nativeAdMedia);
            list.add(nativeAdCallToAction);
            nativeAd.registerViewForInteraction(adView1,nativeAdMedia,nativeAdIcon,list);
            // Component tags mark each view's role for the SDK and are applied after registration.
            NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
            NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
            NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
            NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
            NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the banner ad from the tfb_banner placement with an inline listener. Only that
     * listener's onAdLoaded acts. The loadAd call at the end starts the asynchronous request.
     */
    void showBanner() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.tfb_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        // Request an ad
        nativeBannerAd.loadAd();
    }

    /**
     * Each call inflates a new native_banner_ad_layout and appends it to
     * native_banner_ad_container. Any exception along the way is caught and printed, so a failure
     * can leave a half-filled banner in the container.
     */
    private void inflateBannerAd(NativeBannerAd ad) {
        try {
            // Clears any previous binding of this ad before it is attached to the newly inflated
            // view.
            ad.unregisterView();

        // Add the Ad view into the ad container.
        nativeBannerAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        adViewBanner = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeBannerAdLayout, false);
        nativeBannerAdLayout.addView(adViewBanner);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adViewBanner.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, ad,
                nativeBannerAdLayout);
        // removeAllViews leaves the new AdOptionsView as the only child of the options container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adViewBanner.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adViewBanner.findViewById(R.id.native_ad_social_context);

        TextView nativeAdSponsoredLabel = adViewBanner.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adViewBanner.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adViewBanner.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());

        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdSponsoredLabel.setText(ad.getSponsoredTranslation());


        // Only the title and call-to-action become clickable. The social context and sponsored
        // label are filled in but not registered, and the icon goes to registerViewForInteraction
        // as its own argument.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        ad.registerViewForInteraction(adViewBanner, nativeAdIconView, clickableViews);

        }catch(Exception e){
            e.printStackTrace();
        }
    }



}
