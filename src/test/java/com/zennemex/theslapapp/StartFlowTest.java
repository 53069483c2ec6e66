/*
 * Drives the splash, intro and main screens under Robolectric and checks the start flow. The
 * splash moves on at 5 s, to the intro on a first run and straight to main afterwards. Back
 * cancels the move, and leaving the splash does not lose it. The main screen takes over the
 * rewarded ad and banner that earlier screens preloaded. Each test idles the main looper so that
 * posted delays and ad loads run.
 */
package com.zennemex.theslapapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1, 2 and 15: splash, intro and the banner and rewarded ads that they preload. */
public class StartFlowTest extends AppTestBase {

    /**
     * Returns the intent the splash starts. Nothing is started after 4 900 ms, and the splash is
     * finishing after 100 ms more, which pins the delay to 5 000 ms rather than just at most that.
     */
    private Intent splashLeadsTo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(4_900);
        assertNull(nextStarted());
        idleFor(100);
        assertTrue(splash.isFinishing());
        return nextStarted();
    }

    @Test
    public void firstRunGoesThroughTheIntroThenStraightToMain() {
        Intent intro = splashLeadsTo();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        idle();
        // The intro's rewarded ad is the one held by the application, which is where a main screen
        // later takes it from.
        assertSame(activity.rewardedAd, ((MyApplication) app).rewardedAd);
        activity.findViewById(R.id.introContinueBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Continuing stores first=true, which is why the second splash run below leads to main
        // instead of the intro.
        assertTrue(prefs().getBoolean("first", false));

        assertEquals(MainActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashCancelsTheMove() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed before the delay ends, and a full 5 000 ms later still nothing has been
        // started.
        splash.onBackPressed();
        idleFor(5_000);
        assertNull(nextStarted());
    }

    @Test
    public void leavingTheSplashAndComingBackStillMovesOn() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        // A full 5 s passes while the splash is stopped without any move; after resuming, another
        // 5 s is enough.
        idleFor(5_000);
        assertNull(nextStarted());
        splash.restart().start().resume();
        idleFor(5_000);
        assertTrue(splash.get().isFinishing());
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainScreenTakesOverTheIntrosRewardedAdOnce() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        MainActivity main = launchMain().get();
        assertSame(intro.rewardedAd, main.rewardedAd);
        // Taking the ad empties the application's slot, so a second main screen cannot get the
        // same ad, yet it still ends up with a non-null one.
        assertNull(((MyApplication) app).rewardedAd);
        assertNotNull(launchMain().get().rewardedAd);
    }

    @Test
    public void mainScreenReusesTheSplashBanner() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        MainActivity main = launchMain().get();
        assertSame(splash.adView, main.bannerAd);
        // The banner is moved from the splash into main's container, so its parent is now that
        // container.
        assertSame(main.findViewById(R.id.banner_container), splash.adView.getParent());
        assertTrue(analytics.events.contains("banner_ad_preload_success"));
    }

    @Test
    public void withoutAPreloadedBannerANewOneIsAddedOnceLoaded() {
        MainActivity main = launchMain().get();
        ViewGroup container = main.findViewById(R.id.banner_container);
        assertSame(main.bannerAd, container.getChildAt(0));
        assertEquals(1, container.getChildCount());
        // Without a splash, the failed preload must be logged before the banner loads; the index
        // comparison checks that order.
        int failed = analytics.events.indexOf("banner_ad_preload_failed");
        assertTrue(failed >= 0 && analytics.events.indexOf("banner_ad_loaded") > failed);
    }
}
