// Stand-in for the AppBrain SDK class InterstitialBuilder: no ad network is reached; preloads
// report no fill and nothing is ever shown.
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialBuilder {

    private InterstitialListener listener;

    private InterstitialBuilder() {
    }

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    /** Ignored: nothing is requested. */
    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    /** Ignored: nothing is ever shown, so nothing is ever done. */
    public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
        return this;
    }

    /** Reports no fill later on the main thread, to the listener set at that time. */
    public void preload(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialListener current = listener;
            if (current != null) {
                current.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
            }
        });
    }

    /** Returns false: nothing is loaded, so nothing is shown. */
    public boolean show(Context context) {
        return false;
    }
}
