// Stand-in for the AppBrain SDK class AppBrainBanner: no ad network is reached; each request
// reports no ad.
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AppBrainBanner extends View {

    private BannerListener bannerListener;

    public AppBrainBanner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Each attach makes a request, which reports failure later on the main thread to the listener
     * set at that time.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerListener listener = bannerListener;
            if (listener != null) {
                listener.onAdRequestDone(false);
            }
        });
    }
}
