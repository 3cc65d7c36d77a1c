/*
 * Callback that AdmobManager.requestAdMobBanner calls once a banner has loaded.
 */
package com.obravio.HezaroYekShab.utils;

public interface AdmobBannerLoad {

    void onLoadBanner();
}
