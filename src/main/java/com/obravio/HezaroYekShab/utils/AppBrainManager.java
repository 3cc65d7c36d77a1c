/*
 * Wraps the AppBrain SDK. One shared instance keeps an interstitial builder that is preloaded when
 * the instance is created and again after each interstitial is done, plus a helper that puts a
 * banner into a layout. The static isLoaded flag is set when a preload succeeds and cleared on
 * failure or dismissal, and showAppBrainInterstitialAd only calls show while it is set.
 */
package com.obravio.HezaroYekShab.utils;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;

/**
 * Singleton; the application context of the first getInstance call is used for every preload.
 */
public class AppBrainManager {

    private static AppBrainManager mInstance = null;

    public IInterstitialListener mInterstitialListener;
    private static boolean isLoaded = false;
    private InterstitialBuilder interstitialBuilder;

    private static String TAG = "AppBrainManager";

    public static AppBrainManager getInstance(Context con) {
        if (mInstance == null)
            mInstance = new AppBrainManager(con.getApplicationContext());
        return mInstance;
    }


    private AppBrainManager(final Context ctx) {

        // These callbacks read mInterstitialListener when they fire, so load failures and
        // dismissals reach the listener from the latest show call, or no one before the first
        // show.
        interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.LEVEL_COMPLETE).setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(InterstitialError error) {
                if (mInterstitialListener != null)
                    mInterstitialListener.onAdNotLoaded();
                isLoaded = false;
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onPresented() {

            }

            @Override
            public void onDismissed(boolean b) {

                if (mInterstitialListener != null) {
                    mInterstitialListener.onAdClosed();
                }
                isLoaded = false;
            }
        }).setOnDoneCallback(new Runnable() {
            @Override
            public void run() {
                // Preload the next interstitial once the current one is done
                interstitialBuilder.preload(ctx);
            }
        });

        interstitialBuilder.preload(ctx);
    }

    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }

    public void showAppBrainInterstitialAd(IInterstitialListener listener, Context context) {
        mInterstitialListener = listener;
        // Falls back to onAdNotLoaded when nothing is loaded or show returns false.
        if (isLoaded) {

            boolean result = interstitialBuilder.show(context);
            if (!result)
                if (mInterstitialListener != null) mInterstitialListener.onAdNotLoaded();


            Log.d(TAG, "showAd, isShowing? " + result);
        } else {
            if (listener != null) listener.onAdNotLoaded();


        }
    }

    public void showAppBrainBanner(Context context, ViewGroup banner_layout) {
        // Any earlier views in the layout are removed, and the banner's listener does nothing.
        banner_layout.removeAllViews();
        AppBrainBanner banner = new AppBrainBanner(context);
        banner_layout.addView(banner);

        banner.setBannerListener(new BannerListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onAdRequestDone(boolean success) {
            }
        });
    }

    /**
     * After this, the next getInstance builds a new manager, which preloads again with that call's
     * application context.
     */
    public void empty_instance() {
        try {
            mInstance = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
