package com.norvoto.cockatoo;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's setup, listed in robolectric.properties: Robolectric's own shadows fake the tab
 * (a detached TabHost, an addTab that only records), so these replace them with none of their own
 * behaviour and the real framework code runs; on SDK 35 LocalActivityManager's launch asks the
 * SDK sandbox with a null system context, so that answer is false.
 */
public class HostShadows {
    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    /**
     * isInAndroidSdk = false: the class is not public SDK API, so it is named by string.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SdkSandboxActivityAuthorityShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // False sends LocalActivityManager down the ordinary launch path, never touching the
            // sandbox service that the null context would break.
            return false;
        }
    }
}
