/*
 * Loads and shows Google Mobile Ads formats: an app-open ad, an interstitial, an adaptive anchored
 * banner and a medium-rectangle banner for a rate screen. Each format keeps its loaded ad in a
 * field of the one shared instance until it is shown or fails, and flags record whether a show or
 * a banner request is in progress. Ad unit IDs default to string resources and are replaced by IDs
 * from the Ad object stored in SharedManager when one exists. Callers load first and show later,
 * and the anchored banner needs a target layout set through set_banner_layout.
 */
package com.obravio.HezaroYekShab.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.models.Ad;

/**
 * Singleton; the context from the latest getInstance call is kept, and several methods cast it to
 * Activity, so each caller must be an Activity.
 */
public class AdmobManager {

    private static AdmobManager mInstance = null;
    AdView bannerView, rateView;
    private Context context;
    private static SharedManager shared;
    public RelativeLayout layout;
    /**
     * Static, and set only once the app-open ad is actually on screen; it makes showAppOpenAd
     * report failure until that ad is dismissed.
     */
    private static boolean isShowingAppOpen = false;

    private InterstitialAd mInterstitialAd = null;
    private IInterstitialListener mInterstitialListener;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private IAppOpenListener appOpenListener;

    private IBannerListener bannerListener;

    public boolean rateLoaded = false;
    /**
     * isBannerLoading turns away overlapping banner requests, and isBannerLoaded records the
     * outcome of the last one.
     */
    public boolean isBannerLoaded = false;
    public boolean isBannerLoading = false;
    public boolean adRequest = false;

    private AdLoader adLoader;

    public Ad response;


    private AdmobManager(Context con) {
        this.context = con;
        shared = SharedManager.getInstance(context);
        // The Ad object is read only once here, for fetchAppOpenAd; the other load methods read it
        // again from SharedManager on each call.
        response=shared.getAdObj();
    }

    /**
     * Later calls return the first instance, which then keeps their context.
     */
    public static AdmobManager getInstance(Context con) {
        if (mInstance == null)
            mInstance = new AdmobManager(con);
        else
            mInstance.context = con;
        return mInstance;
    }

    /**
     * The parameter shadows the context field, so the ad is loaded with the Activity passed here.
     * The call returns at once if an ad is already held, so only one app-open ad is cached. A
     * failed load only logs, leaving appOpenAd null for the next attempt.
     */
    public void fetchAppOpenAd(Activity context) {

        String ad_id=context.getString(R.string.aoa);
        if(response!=null)ad_id=response.getOpen_app_id();

        if (isAppOpenAdAvailable()) {
            return;
        }

        loadCallback =  new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                Log.d("AD-MOB-MANAGER", "init app open");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("AD-MOB-MANAGER", "error::" + loadAdError);
            }
        };

        AdRequest request = new AdRequest.Builder().build();

        AppOpenAd.load(context, ad_id,request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

        Log.d("admob_ads", "request app open");

    }


    public boolean isAppOpenAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Reports failure at once when an app-open ad is already on screen or none is loaded.
     * Otherwise the callback is attached before show is called on the stored context, cast to
     * Activity. Dismissal clears the ad and the showing flag, so the next fetchAppOpenAd loads a
     * fresh one. A failure to show only calls the listener and keeps the ad.
     */
    public void showAppOpenAd(IAppOpenListener listener) {
        this.appOpenListener=listener;

        if (isShowingAppOpen || !isAppOpenAdAvailable()) {
            Log.d("AD-MOB-MANAGER", "Can not show ad.");
            Log.d("AD-MOB-MANAGER", "isShowingAppOpen:"+isShowingAppOpen);
            Log.d("AD-MOB-MANAGER", "isAvailable:"+isAppOpenAdAvailable());

            listener.onAppOpenFailedToShow();

        }else {
            Log.d("AD-MOB-MANAGER", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AdmobManager.this.appOpenAd = null;
                            isShowingAppOpen = false;
                            listener.onAppOpenDismissed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            listener.onAppOpenFailedToShow();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAppOpen = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show((Activity) context);
        }
    }

    public interface IAppOpenListener{
        public void onAppOpenDismissed();
        public void onAppOpenFailedToShow();
    }


    /**
     * Writes the loading status to SharedManager before the request, then LOADED or FAILED from
     * the callback, so the stored status tracks this request. A failure also clears the
     * interstitial flag in SharedManager and drops any held ad.
     */
    public void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        shared.setLoadingInter(Constants.LOADING_INTER_STS);

        String ad_id=context.getString(R.string.ain);
        Ad adObj = shared.getAdObj();
        if(adObj!=null)ad_id=adObj.getInter_id();


        InterstitialAd.load(context, ad_id, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        shared.setLoadingInter(Constants.LOADED_INTER_STS);
                        Log.i("AD-MOB-MANAGER", "on InterstitialAd Loaded");

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e("AD-MOB-MANAGER", "on InterstitialAd failed error -> " + loadAdError.getMessage());
                        mInterstitialAd = null;
                        shared.setInterstitialFlag(false);
                        shared.setLoadingInter(Constants.FAILED_INTER_STS);
                    }
                });
    }


    /**
     * With an ad held, it is shown on the stored Activity; closing it calls onAdClosed and then
     * loads the next interstitial. Without an ad, the listener gets onAdNotLoaded at once. The
     * listener field is replaced on every call, so callbacks go to the latest caller.
     */
    public void showInterstitialAd(IInterstitialListener listener) {
        mInterstitialListener = listener;

        if (mInterstitialAd != null) {
            mInterstitialAd.show((Activity) context);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    mInterstitialListener.onAdClosed();
                    loadInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    mInterstitialListener.onAdNotLoaded();
                }
            });
        } else {
            Log.d("AD-MOB-MANAGER", "The interstitial ad wasn't ready yet.");
            mInterstitialListener.onAdNotLoaded();
            mInterstitialAd = null;
        }
    }

    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }

    /**
     * Does nothing unless Constants.IS_GOOGLE_ADMOB is true, and drops calls while a request is
     * pending. The banner ID is replaced only when the stored Ad object has a non-null banner ID.
     */
    public void requestAdMobBanner(AdmobBannerLoad listener) {
        if (Constants.IS_GOOGLE_ADMOB) {
            if (isBannerLoading) return;
            else {
                isBannerLoading = true;

                Log.d("BANNERR", "request admob banner");

                String ad_id=context.getString(R.string.abnt);
                Ad adObj = shared.getAdObj();
                if(adObj!=null&&adObj.getBanner_id()!=null)ad_id=adObj.getBanner_id();

                bannerView = new AdView(context);
                bannerView.setAdUnitId(ad_id);
                bannerView.setAdSize(getAdSize());
                AdRequest request = new AdRequest.Builder().build();
                bannerView.loadAd(request);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clearing the view and both flags lets the next call start a new request.
                        bannerView = null;
                        isBannerLoaded = false;
                        isBannerLoading = false;
                        Log.d("BANNERR", "   failed.... " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        isBannerLoading = false;
                        isBannerLoaded = true;

                        // Placement happens here only if set_banner_layout was called; otherwise
                        // setAdMobBanner returns false and the banner stays in bannerView for a
                        // later call. The listener is notified either way.
                        setAdMobBanner();

                        if (listener != null) listener.onLoadBanner();
                    }
                });
            }
        }
    }

    /**
     * Converts the screen width from pixels to density-independent pixels for the adaptive size;
     * for example, 1080 px at density 2.625 gives 411 (411.43 truncated). Requires the stored
     * context to be an Activity.
     */
    private AdSize getAdSize() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public interface IBannerListener {
        void onBannerFailed();
    }

    /**
     * Empties the layout, then detaches the banner from any earlier parent, since Android rejects
     * adding a view that already has one. Returns true only when both a layout and a banner exist;
     * with no banner, the layout is still left empty.
     */
    public boolean setAdMobBanner() {

        if (layout != null) {
            layout.removeAllViews();
            if (bannerView != null) {
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                layout.addView(bannerView);
                return true;
            } else return false;
        } else return false;
    }

    public void set_banner_layout(RelativeLayout layout_inside) {
        this.layout = layout_inside;
    }


    /**
     * Builds a new medium-rectangle view on each call, replacing rateView, and rateLoaded follows
     * the latest load result. The ID override applies whenever a stored Ad object exists.
     */
    public void requestRateBanner(final Context context) {
        String ad_id=context.getString(R.string.arbnt);
        Ad adObj = shared.getAdObj();

        rateView = new AdView(context);
        if(adObj!=null)ad_id=adObj.getRate_id();
        rateView.setAdUnitId(ad_id);
        rateView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        Log.d("admob_ads", "request rate banner");
        AdRequest request = new AdRequest.Builder().build();
        rateView.loadAd(request);

        Log.d("rateBanner", "request rate bn");
        rateView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                rateLoaded = true;
                Log.d("rateBanner", "loaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                rateLoaded = false;
                Log.d("rateBanner", "failed" + loadAdError);
            }
        });

    }

    /**
     * A loaded view is detached from any earlier parent and added to the layout with the progress
     * bar hidden. Otherwise a new request starts, and its listener is replaced by one that adds
     * the view and hides the progress bar once it loads.
     */
    public void showRateBanner(RelativeLayout layout, Context context, ProgressBar progress) {

        if (rateView != null && rateView.getParent() != null)
            ((ViewGroup) rateView.getParent()).removeView(rateView);

        if (rateView != null && rateLoaded) {
            progress.setVisibility(View.GONE);
            layout.addView(rateView);
        } else {
            Log.d("rateBanner", "req again");
            requestRateBanner(context);
            rateView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    progress.setVisibility(View.GONE);
                    layout.addView(rateView);
                }
            });
        }
    }



}
