package com.dorlazo.forcelte;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;

/**
 * Launcher. It requests the two interstitials that the main screen shows, when online, then opens
 * the main screen.
 */
public class ActSplash extends AppCompatActivity {
    static InterstitialAd interstitialAd;
    static InterstitialAd interstitialAdSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppMy.isNetworkAvailable()) {
            interstitialAd = new InterstitialAd(this, getString(R.string.tfb_interstitial));
            interstitialAd.loadAd();
            interstitialAdSecond = new InterstitialAd(this, getString(R.string.tfb_interstitial_second));
            interstitialAdSecond.loadAd();
        }
        startActivity(new Intent(ActSplash.this, ActMainNetwork.class));
        finish();
    }
}
