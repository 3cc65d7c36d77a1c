// Stand-in for the Google Mobile Ads SDK type InitializationStatus: no ad network is reached;
// the status carries no details.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
