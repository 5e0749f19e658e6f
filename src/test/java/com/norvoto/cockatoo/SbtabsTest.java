/*
 * Checks the app's start: Sbtabs hosts one tab whose GridActivity shows the 14 tiles of board 0,
 * and the ad code gets its app id and a request with test devices. A GridActivity started on its
 * own with another tab index shows no tiles.
 */
package com.norvoto.cockatoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SbtabsTest {
    @Test
    public void startHostsPageZeroAndLoadsTheBanner() {
        Sbtabs sbtabs = Robolectric.buildActivity(Sbtabs.class).setup().get();
        assertEquals(1, sbtabs.getTabHost().getTabWidget().getChildCount());
        // The single tab indicator exists but is invisible.
        assertEquals(View.INVISIBLE, sbtabs.getTabHost().getTabWidget().getChildAt(0).getVisibility());

        GridActivity page = (GridActivity) sbtabs.getLocalActivityManager().getCurrentActivity();
        // The host passes the page index in the tabindex extra; a result of -1 would mean the
        // extra is missing.
        assertEquals(0, page.getIntent().getIntExtra("tabindex", -1));
        GridView grid = page.findViewById(R.id.grid);
        Soundboard soundboard = new Soundboard(0);
        assertEquals(14, grid.getChildCount());
        for (int i = 0; i < 14; i++) {
            ImageView tile = (ImageView) grid.getChildAt(i);
            Clip clip = (Clip) tile.getTag();
            assertEquals(soundboard.get(i).getTitle(), clip.getTitle());
            // Each tile's tag is its Clip, and the tile's drawable was created from that clip's
            // image resource.
            assertEquals(clip.getImage(), shadowOf(tile.getDrawable()).getCreatedFromResId());
        }

        // MobileAds.getAppId returns the id that was passed to initialize.
        assertEquals(sbtabs.getString(R.string.AdsIdUnit), MobileAds.getAppId());
        AdView adView = sbtabs.findViewById(R.id.adView);
        // AdView keeps the last request passed to loadAd, which lists the test devices in the
        // order they were added.
        assertEquals(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "E5D00D01A6F0F48EF3A3106B259F02F0"),
                adView.getAdRequest().getTestDevices());
    }

    @Test
    public void anotherPageIndexShowsAnEmptyGrid() {
        Intent intent = new Intent().putExtra("tabindex", 1);
        // The page is built without the host, from an intent alone.
        GridActivity page = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        GridView grid = page.findViewById(R.id.grid);
        // Any index other than 0 gives an adapter with no items.
        assertEquals(0, grid.getAdapter().getCount());
    }
}
