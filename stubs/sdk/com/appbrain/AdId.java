// Stand-in for the AppBrain SDK type AdId: names an ad placement; no ad network is reached.
package com.appbrain;

public enum AdId {
    LEVEL_COMPLETE
}
