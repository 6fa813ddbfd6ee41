package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import com.google.android.gms.ads.AdView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher hands on to the main screen: after 8 s when it may show an ad (the stand-in never
 * fills), after 2 s within half an hour of the last ad.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ActivityController<SplashActivity> controller;

    @Before
    public void freshState() throws Exception {
        TestPrefs.reset();
    }

    @After
    public void closeTheScreen() {
        controller.destroy();
    }

    private Intent startedAfter(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheAdProgressThenOpensMain() {
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric moves the clock on with the frames of the 8 s progress animation
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.pb_start).getVisibility());
        assertEquals(MainActivity.class.getName(), startedAfter(1).getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void shortlyAfterAnAdItOpensMainAfterTwoSeconds() {
        SharedPrefsHelper.putLong("SPLASH_AD_TIME", System.currentTimeMillis());
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(startedAfter(1));
        assertEquals(MainActivity.class.getName(), startedAfter(1).getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void onceTheFirstAdWasShownAnAdmobAdFillsTheSecondContainer() {
        SharedPrefsHelper.putBoolean("SPLASH_AD_1_SHOWN", true);
        controller = Robolectric.buildActivity(SplashActivity.class).create();
        AdView banner = new AdView(controller.get());
        controller.get().adFillListener.fillAd(banner);
        assertSame(controller.get().findViewById(R.id.ad_container_2), banner.getParent());
    }
}
