// Stand-in for the Google Mobile Ads SDK class AdLoader: only the type exists; no ad network is
// reached.
package com.google.android.gms.ads;

public final class AdLoader {

    private AdLoader() {
    }
}
