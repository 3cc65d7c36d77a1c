/*
 * Base screen that wires up shared helpers and drives interstitial and banner ads. On creation it
 * records itself and gets the AdMob, AppBrain and shared-preference managers; showSplashAd then
 * tries AdMob first and falls back to AppBrain, reporting through a listener and saving whether an
 * ad actually closed. setAppBrainBanner fills a container with an AppBrain banner plus a small ads
 * icon and empties it if the request fails.
 */
package com.obravio.HezaroYekShab.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;
import com.google.android.gms.ads.AdView;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.models.Ad;
import com.obravio.HezaroYekShab.utils.AdmobManager;
import com.obravio.HezaroYekShab.utils.AppBrainManager;
import com.obravio.HezaroYekShab.utils.Constants;
import com.obravio.HezaroYekShab.utils.SharedManager;
import com.obravio.HezaroYekShab.utils.ShowInterstitialListener;
import com.obravio.HezaroYekShab.utils.mUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static fields are shared by every instance of this class and its subclasses, across screens.
     */
    public static boolean isFirstLoadBanner;
    private AlertDialog mAlertDialog;
    public static Ad adObj;
    public static boolean isBannerLoaded = false;
    public static AdView mAdViewBanner;
    /**
     * Set to this in initView and used as the context for every manager and callback below.
     */
    BaseActivity activity;
    AdmobManager adMobManager;
    AppBrainManager appBrainManager;
    SharedManager shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before any ad method, since checkSplashAd and showSplashAd use the
        // managers and shared it assigns.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the ad manager this screen, now in front, to build and show its ads on.
        adMobManager = AdmobManager.getInstance(activity);
    }

    private void initView() {
        activity = this;

        adMobManager = AdmobManager.getInstance(activity);
        appBrainManager = AppBrainManager.getInstance(activity);
        shared = SharedManager.getInstance(activity);

    }

    /**
     * Starts loading an interstitial only when the stored loading status equals the failed value;
     * otherwise it does nothing.
     */
    public void checkSplashAd() {
        if (shared.getLoadingInter() == Constants.FAILED_INTER_STS) {
            if (adMobManager == null)
                adMobManager = AdmobManager.getInstance(activity);

            adMobManager.loadInterstitialAd();
        }
    }

    /**
     * Shows an interstitial after a one-second progress spinner. The listener receives true
     * whenever an ad network is enabled, whether or not an ad appeared, and false only when
     * neither network is enabled; the stored inter flag is true only when an ad was shown and
     * closed.
     */
    public void showSplashAd(ShowInterstitialListener listener) {

        if (Constants.IS_GOOGLE_ADMOB) {
            mUtils.showProgressBar(activity);
            // The 1000 ms delay keeps the progress bar up before the ad is requested; the
            // no-argument Handler posts to the calling thread's looper, so this must be called
            // from a thread that has one, such as the main thread.
            new Handler().postDelayed(() -> {
                mUtils.dismissProgress(activity);
                AdmobManager.getInstance(activity).showInterstitialAd(new AdmobManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        if (listener != null)
                            listener.onShowInterstitial(true);

                        shared.setInterFlag(true);
                    }

                    @Override
                    public void onAdNotLoaded() {

                        // When AdMob has no ad ready, AppBrain is tried next if enabled, under the
                        // same rules for the listener value and the flag.
                        if (Constants.IS_GOOGLE_APPBRAIN) {

                            AppBrainManager.getInstance(activity).showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                                @Override
                                public void onAdClosed() {
                                    if (listener != null)
                                        listener.onShowInterstitial(true);

                                    shared.setInterFlag(true);
                                }

                                @Override
                                public void onAdNotLoaded() {
                                    if (listener != null)
                                        listener.onShowInterstitial(true);

                                    shared.setInterFlag(false);
                                }
                            }, activity);
                        } else {
                            if (listener != null)
                                listener.onShowInterstitial(true);
                            shared.setInterFlag(false);
                        }
                    }
                });
            }, 1000);
        } else if (Constants.IS_GOOGLE_APPBRAIN) {
            mUtils.showProgressBar(activity);
            new Handler().postDelayed(() -> {
                mUtils.dismissProgress(activity);
                AppBrainManager.getInstance(activity).showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        if (listener != null)
                            listener.onShowInterstitial(true);
                        shared.setInterFlag(true);
                    }

                    @Override
                    public void onAdNotLoaded() {
                        if (listener != null)
                            listener.onShowInterstitial(true);
                        shared.setInterFlag(false);
                    }
                }, activity);
            }, 1000);
        } else {
            // With no ad network enabled, no spinner or delay is used; the listener is told false
            // at once.
            if (listener != null)
                listener.onShowInterstitial(false);
            shared.setInterFlag(false);
        }

    }


    /**
     * Replaces the container's contents with a new AppBrain banner followed by an ads icon; if the
     * request reports failure, both are removed again.
     */
    @SuppressLint("ResourceType")
    public void setAppBrainBanner(final ViewGroup viewGroup) {
        // Remove previously added views
        viewGroup.removeAllViews();
        AppBrainBanner banner = new AppBrainBanner(activity);
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onAdRequestDone(boolean success) {
                if (!success) {
                    // Ad failed to load - remove the banner and the icon
                    viewGroup.removeAllViews();
                }
            }

            @Override
            public void onClick() { }
        });

        viewGroup.addView(banner); // Add the banner view to the desired container

        // Add ads icon
        ImageView appBrainLogo = new ImageView(viewGroup.getContext());
        appBrainLogo.setImageResource(R.drawable.ico_ads);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These sizes are raw pixels, so the icon is 45 by 45 px whatever the screen density.
        lp.height = 45;
        lp.width = 45;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        appBrainLogo.setLayoutParams(lp);
        viewGroup.addView(appBrainLogo);


        // Listen to ad request callbacks.
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onAdRequestDone(boolean success) {
                if (!success) {
                    // Ad failed to load - remove the banner and the icon
                    viewGroup.removeAllViews();
                }
            }

            @Override
            public void onClick() {

            }
        });

    }

}
