/*
 * Robolectric tests of the three ways GooglePlayUtil.exchangeFlowPartner opens a store. It opens
 * the Play Store by explicit component when installed, and any market handler otherwise. When no
 * activity can take the market link, it opens the Mobogenie page. Each test reads the started
 * intent from the activity's shadow.
 */
package com.quanotra.kissu1.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quanotra.kissu1.KissuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayUtilTest {

    /**
     * The expected data URI: the market details link for the package, with PROTOCOL appended as it
     * stands.
     */
    private static final String MARKET_URL = "market://details?id=com.example.app" + GooglePlayUtil.PROTOCOL;

    private Activity activity;

    @Before
    public void start() {
        // The activity supplies a context and the package manager that each test changes.
        activity = Robolectric.buildActivity(KissuActivity.class).setup().get();
    }

    @Test
    public void opensThePlayStoreByNameWhenItIsInstalled() {
        PackageInfo play = new PackageInfo();
        play.packageName = GooglePlayUtil.GOOGLEPLAYAPP;
        // Installing the GOOGLEPLAYAPP package makes the util aim at its AssetBrowserActivity.
        shadowOf(activity.getPackageManager()).installPackage(play);
        GooglePlayUtil.exchangeFlowPartner(activity, "com.example.app");

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(GooglePlayUtil.GOOGLEPLAYAPP, "com.android.vending.AssetBrowserActivity"),
                store.getComponent());
        assertEquals(MARKET_URL, store.getDataString());
    }

    @Test
    public void opensAnyMarketWithoutThePlayStore() {
        GooglePlayUtil.exchangeFlowPartner(activity.getApplication(), "com.example.app");

        Intent market = shadowOf(activity).getNextStartedActivity();
        // Without the Play Store there is no component, so any app handling market links may
        // answer.
        assertNull(market.getComponent());
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(MARKET_URL, market.getDataString());
    }

    @Test
    public void opensTheBrowserWhereNoMarketHandlesTheLink() {
        Intent browse = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://m.mobogenie.com/pictures/live-wallpapers"));
        ResolveInfo browser = new ResolveInfo();
        browser.isDefault = true;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, browser);
        // checkActivities(true) makes startActivity throw for intents that nothing resolves. The
        // market link fails, and only the browser intent registered above can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        GooglePlayUtil.exchangeFlowPartner(activity.getApplication(), "com.example.app");

        assertEquals(browse.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
