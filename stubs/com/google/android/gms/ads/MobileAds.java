package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK entry point (an ad service, not on Maven Central):
 * it only remembers the app id that it was initialised with.
 */
public class MobileAds {
    private static String appId;

    /**
     * Only stores the id; the SDK's initialize also starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static String getAppId() {
        return appId;
    }
}
