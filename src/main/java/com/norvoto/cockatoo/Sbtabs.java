/*
 * Sets up the main screen with a single tab, whose content is GridActivity started with "tabindex"
 * 0, and an AdView banner. The tab indicators are hidden after the tab is added, so only the grid
 * shows. AdMob has to run after setContentView, because it finds the AdView in the inflated
 * layout.
 */
package com.norvoto.cockatoo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Sbtabs extends TabActivity {
    private TabHost m_tabhost;
    private AdView mAdView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        m_tabhost = getTabHost();
        m_tabhost.setup();
        TabHost.TabSpec tabSpec;
        Intent intent;

        // tab1
        tabSpec = m_tabhost.newTabSpec("tab1").setIndicator("");
        intent = new Intent(this, GridActivity.class);
        // GridActivity reads this "tabindex" extra as its Soundboard page number.
        m_tabhost.addTab(tabSpec.setContent(intent.putExtra("tabindex", 0)));

        // INVISIBLE hides each indicator but keeps its space in the layout, unlike GONE.
        for (int i = 0; i < m_tabhost.getTabWidget().getChildCount(); i++) {
            m_tabhost.getTabWidget().getChildAt(i).setVisibility(View.INVISIBLE);
        }
        AdMob();
    }
    
    private void AdMob(){
		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.AdsIdUnit));

        // Look up the AdView as a resource and load a request.
    	mAdView = findViewById(R.id.adView);
        // The two registered test devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        .addTestDevice("E5D00D01A6F0F48EF3A3106B259F02F0")
        .build();
        mAdView.loadAd(adRequest);
    }
}
