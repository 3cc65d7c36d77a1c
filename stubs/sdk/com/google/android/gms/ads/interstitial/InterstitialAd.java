// Stand-in for the Google Mobile Ads SDK class InterstitialAd: no ad network is reached; loads
// report no fill, so no instance is ever created.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {

    private InterstitialAd() {
    }

    /** Reports no fill later on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(
                () -> loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }

    /** Never reached: no ad loads, so no instance exists. */
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    }

    /** Never reached: no ad loads, so no instance exists. */
    public void show(Activity activity) {
    }
}
