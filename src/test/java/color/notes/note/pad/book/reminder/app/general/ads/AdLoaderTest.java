/*
 * Builds an AdLoader for the main page with a 300x250 AdMob size and a callback that counts every
 * call, loads once and runs the main looper. With no ad shown, the container must stay empty and
 * GONE and the callback must never run. The loader is destroyed at the end.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void noFillLeavesContainerEmptyAndHidden() {
        FrameLayout container = new FrameLayout(ApplicationEx.getInstance());
        container.setVisibility(View.GONE);
        // A one-element array lets the anonymous callback change the count; a plain local would
        // have to be final.
        final int[] calls = new int[1];
        AdLoader loader = new AdLoader.AdLoaderBuilder()
                .setContext(ApplicationEx.getInstance())
                .setContainer(container)
                .setLocation(AdSource.AD_LOCATION_MAIN_PAGE)
                .setAdmobBannerSize(new com.google.android.gms.ads.AdSize(300, 250))
                .admobAnimated(true)
                .setAdCallback(new AdCallback() {
                    @Override
                    public void onAdShown(Object ad, ViewGroup adContainer) {
                        calls[0]++;
                    }

                    @Override
                    public void onAdClicked() {
                        calls[0]++;
                    }
                })
                .build();

        loader.loadAd();
        // Runs the work queued on the main thread, so anything loadAd posted has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, calls[0]);
        loader.destroy();
    }
}
