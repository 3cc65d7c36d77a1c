// Stand-in for the Google Mobile Ads SDK class FullScreenContentCallback: full-screen ad callbacks
// with empty defaults.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
