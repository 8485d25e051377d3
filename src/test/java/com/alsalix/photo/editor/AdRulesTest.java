/*
 * Robolectric tests for the ad rules of the app's base activity, driven through the home screen
 * and the saved-works screen. They check the navigation and action counters kept in preferences,
 * the loading dialog shown before an interstitial, the banner path through the application's
 * shared AdView and its fallback, and that the ads_removed and premium_user preferences turn ads
 * off. Time is moved on by idling the paused main looper, so delays in the code under test run
 * without real waiting.
 */
package com.alsalix.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import com.alsalix.photo.editor.Activity.MyApplication;
import com.alsalix.photo.editor.Activity.MyWorksActivity;
import com.alsalix.photo.editor.Activity.SharePhoto;
import com.alsalix.photo.editor.Activity.SplashActivity;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** AdBaseActivity's interstitial, action and banner rules on the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.cleanUp();
    }

    /**
     * Runs every main-looper task due within the next ms of the paused clock, so posted delays
     * fire in order.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void everyThirdNavigationMayShowAnInterstitialUnlessAdsAreRemoved() {
        SplashActivity home = HomeTest.start();
        AppUtils.putPreference(home, "show_progress", false);
        Intent next = new Intent(home, MyWorksActivity.class);
        // The counter goes 1, 2, 3: canShowInterstitial is false before each of the three
        // navigations and true only after the third, so only every third navigation is eligible.
        for (int i = 1; i <= 3; i++) {
            assertFalse(AppUtils.canShowInterstitial(home));
            home.startActivityWithAd(home, next, 7);
            assertEquals(i, AppUtils.getInt(home, "interstitial_count", 0));
            // The stand-in never has an ad ready, so navigation goes on at once
            assertEquals(7, shadowOf(home).getNextStartedActivityForResult().requestCode);
        }
        assertTrue(AppUtils.canShowInterstitial(home));

        // Removing ads stops the counting, not the navigation: the counter stays at 3 and the
        // intent is still started.
        AppUtils.putPreference(home, "ads_removed", true);
        assertFalse(AppUtils.isAdEnabled(home));
        home.startActivityWithAd(home, next, 7);
        assertEquals(3, AppUtils.getInt(home, "interstitial_count", 0));
        assertNotNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void everyThirdActionLoadsAnInterstitial() {
        SplashActivity home = HomeTest.start();
        // No dialog appears on the first two calls; the third opens a ProgressDialog, which the
        // looper closes within 100 ms.
        for (int i = 1; i <= 3; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            home.showInterstitialIfNeeded();
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        idleFor(100);
        assertFalse(loading.isShowing());

        // With premium_user set, three more calls open no new dialog: the latest dialog is still
        // the earlier one.
        AppUtils.putPreference(home, "premium_user", true);
        for (int i = 0; i < 3; i++) home.showInterstitialIfNeeded();
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerComesFromTheApplicationsSingleAdViewThenFallsBack() {
        TestSupport.grantStorage();
        SplashActivity home = HomeTest.start();
        // The saved-photo button leads to MyWorksActivity, whose layout holds the banner container
        // checked below.
        home.findViewById(R.id.imgSavedPhoto).performClick();
        Intent works = shadowOf(home).getNextStartedActivityForResult().intent;
        MyWorksActivity screen = Robolectric.buildActivity(MyWorksActivity.class, works).setup().get();
        LinearLayout adLayout = screen.findViewById(R.id.adLayout);
        MyApplication application = (MyApplication) screen.getApplication();

        idleFor(1600);
        // Not ready: the container hides and the application's banner is asked to load; it fails
        assertNotNull(application.adView);
        assertEquals(View.GONE, adLayout.getVisibility());
        assertTrue(AppUtils.getBoolean(app, "reload_ad_view", false));

        idleFor(1500);
        // reload_ad_view: the screen loads its own banner, AdMob first, then Facebook once
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertTrue(adLayout.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void aPremiumUserGetsNoBanner() {
        TestSupport.grantStorage();
        AppUtils.putPreference(app, "premium_user", true);
        SplashActivity home = HomeTest.start();
        home.findViewById(R.id.imgSavedPhoto).performClick();
        Intent works = shadowOf(home).getNextStartedActivityForResult().intent;
        MyWorksActivity screen = Robolectric.buildActivity(MyWorksActivity.class, works).setup().get();
        // 5000 ms is more than the 1600 + 1500 ms after which the previous test saw the fallback
        // banner, so a late banner would have had time to appear.
        idleFor(5000);
        assertNull(((MyApplication) screen.getApplication()).adView);
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.adLayout)).getChildCount());
        // SharePhoto needs an image_uri extra; a path that does not exist is enough to build it
        // and check that its banner container stays empty.
        SharePhoto share = Robolectric.buildActivity(SharePhoto.class,
                new Intent(app, SharePhoto.class).putExtra("image_uri", "/none.png")).setup().get();
        assertEquals(0, ((LinearLayout) share.findViewById(R.id.banner_container)).getChildCount());
    }
}
