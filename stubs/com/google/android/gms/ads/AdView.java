package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's banner view: a plain view that serves no ad and only
 * keeps the request it was asked to load.
 */
public class AdView extends View {
    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK, which requests and shows an ad, this only keeps the request.
     */
    public void loadAd(AdRequest request) {
        adRequest = request;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }
}
