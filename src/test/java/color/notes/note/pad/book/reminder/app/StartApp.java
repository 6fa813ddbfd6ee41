/*
 * Runs the app from its manifest launcher entry to whichever screen ends up in front, then renders
 * that screen to a PNG file. start(Intent) builds and sets up the activity named by an intent's
 * explicit component. The loop idles the main looper 9 s at a time and follows each activity the
 * current one starts, as long as the current one is finishing. The decor view of the last screen
 * is then measured and laid out at the display size from the Config qualifiers and drawn into a
 * bitmap with native graphics.
 */
package color.notes.note.pad.book.reminder.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the launcher activity of the manifest with the real
 * ApplicationEx, lets the splash run out, prints the activity in front and writes its screen to
 * target/start-screen.png. Run it alone: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Limiting the query to this package and taking the first match picks the app's own
        // launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);

        Activity front = start(launcher);
        // The splash waits 2 s, or 8 s while it tries an ad; each screen that hands on and finishes
        // is followed to the next.
        while (true) {
            // 9 s outlasts the longest splash wait, so one idle is enough for each screen to hand
            // on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            Intent next = shadowOf(front).getNextStartedActivity();
            // Stops at the first screen that starts nothing or stays open; a screen that starts
            // another but does not finish stays in front.
            if (next == null || !front.isFinishing()) {
                break;
            }
            front = start(next);
        }
        System.out.println("In front: " + front.getClass().getName());

        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        View screen = front.getWindow().getDecorView();
        // EXACTLY specs fix the view at the display's pixel size: 360dp × 640dp at xhdpi (2×)
        // gives 720 × 1280.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must carry an explicit component; the cast is unchecked because the class is
        // loaded by name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
