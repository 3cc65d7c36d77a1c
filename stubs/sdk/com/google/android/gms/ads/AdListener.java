// Stand-in for the Google Mobile Ads SDK class AdListener: banner callbacks with empty defaults.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
