// Stand-in for the AppBrain SDK interface InterstitialListener.
package com.appbrain;

public interface InterstitialListener {

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);

    void onClick();

    void onPresented();

    void onDismissed(boolean clicked);

    enum InterstitialError {
        NO_FILL
    }
}
