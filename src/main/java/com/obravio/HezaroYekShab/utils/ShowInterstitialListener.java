/*
 * Callback for showing an interstitial, told whether the content is locked.
 */
package com.obravio.HezaroYekShab.utils;

public interface ShowInterstitialListener {
    void onShowInterstitial(boolean isLocked);
}
