// Stand-in for the Google User Messaging Platform class ConsentInformation: no consent service is
// reached; every update succeeds, after which ads may be requested for the rest of the process.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    private static volatile boolean canRequestAds = false;

    ConsentInformation() {
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    /** Reports success later on the main thread; from then on canRequestAds() is true. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            canRequestAds = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError formError);
    }
}
