// Stand-in for the AppBrain SDK interface BannerListener.
package com.appbrain;

public interface BannerListener {

    void onAdRequestDone(boolean success);

    void onClick();
}
