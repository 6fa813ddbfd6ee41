/*
 * Runs ScannerCameraActivity on Robolectric's shadow camera. Three shadows registered in @Config
 * supply what the tests need: a shutter that returns a set JPEG, a media scanner that reports
 * completion at once, and an NV21-to-JPEG encoder for preview frames. Before each test a back
 * camera turned 90 degrees is registered, camera permission is granted and BitmapPool is drained.
 * After each test the opened scanner is destroyed. Tests open the screen, press a button or feed a
 * preview frame, then poll the main looper until an intent is started or a graphic is drawn.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.ocr.GraphicOverlay;
import color.notes.note.pad.book.reminder.app.ui.page.FromSources;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.utils.BitmapPool;
import color.notes.note.pad.book.reminder.app.utils.TranslatorClientTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner with Robolectric's camera (one back camera whose sensor is turned 90 degrees, as on
 * phones): the main screen's scan button, the shutter, the album button and the live translation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ScannerCameraActivityTest.ShadowPictureCamera.class,
        ScannerCameraActivityTest.ShadowScanner.class, ScannerCameraActivityTest.ShadowNv21Image.class})
public class ScannerCameraActivityTest {

    // Set by open(); stays null when a test never opens the scanner, which closeTheScreen checks.
    private ActivityController<ScannerCameraActivity> controller;
    private ScannerCameraActivity scanner;

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Polls until the pool is empty, so a frame pooled by an earlier test is never handed to
        // this one.
        while (BitmapPool.instance().poll() != null) {
            // frames left by another test
        }
    }

    @After
    public void closeTheScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(ScannerCameraActivity.class).setup();
        scanner = controller.get();
        // Idling after setup lets work the scanner posted on start, such as opening the camera,
        // run.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The scanner keeps its Camera in a private field, read by reflection because the preview
    // callback is invoked on that exact object's shadow; a renamed field fails the test as an
    // AssertionError.
    private static Camera cameraOf(ScannerCameraActivity scanner) {
        try {
            java.lang.reflect.Field field = ScannerCameraActivity.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(scanner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        Intent started = null;
        // Up to 100 × 50 ms, 5 seconds in all; returns null if nothing was started in that time.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(scanner).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void mainScanButtonOpensTheScanner() throws Exception {
        // MainActivity reads the database, so it is reset before and after this test.
        TestDb.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.fab_add_scanner).performClick();
        assertEquals(ScannerCameraActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestDb.reset();
    }

    @Test
    public void shutterSavesTheUprightPictureAndOpensItForRecognition() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 80 × 60 JPEG stands in for the camera's output.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ShadowPictureCamera.jpeg = jpeg.toByteArray();
        open();

        scanner.findViewById(R.id.iv_shutter).performClick();
        Intent ocr = waitForStartedActivity();
        assertEquals(OcrImageActivity.class.getName(), ocr.getComponent().getClassName());
        assertTrue(PageOrigin.isFrom(ocr, FromSources.fromScan));
        Bitmap saved = BitmapFactory.decodeFile(((Uri) ocr.getParcelableExtra("uri")).getPath());
        // The saved picture is 60 wide and 80 tall, the 80 × 60 capture turned by the sensor's 90
        // degrees.
        assertEquals(60, saved.getWidth());
        assertEquals(80, saved.getHeight());
    }

    @Test
    public void albumButtonOpensTheGalleryForAScan() {
        open();
        scanner.findViewById(R.id.iv_album).performClick();
        Intent gallery = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GalleryMainActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(PageOrigin.isFrom(gallery, FromSources.fromScan));
    }

    @Test
    public void translateModeDrawsTheSpanishOfTheLinesInView() throws Exception {
        TranslatorClientTest.useTranslateConfig(TranslatorClientTest.GOOGLE_CFG);
        open();
        scanner.findViewById(R.id.iv_translate).performClick();
        Spinner target = scanner.findViewById(R.id.sp_target_lang);
        // The target language is picked by the index of "es" in lang_abb_list.
        target.setSelection(Arrays.asList(scanner.getResources().getStringArray(R.array.lang_abb_list)).indexOf("es"));
        idle();

        // what the upright camera sees, given as the sensor's NV21 frame (turned back by 90 degrees)
        Bitmap view = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(view);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        canvas.drawText("Good morning", 60, 300, paint);
        canvas.drawText("The black cat", 60, 380, paint);
        Matrix turn = new Matrix();
        turn.setRotate(-90);
        // Turning the 480 × 640 upright view by −90 degrees gives a 640 × 480 frame in sensor
        // orientation, which the scanner turns back before recognising.
        shadowOf(cameraOf(scanner)).invokePreviewCallback(nv21(Bitmap.createBitmap(view, 0, 0, 480, 640, turn, false)));

        GraphicOverlay<?> overlay = scanner.findViewById(R.id.graphic_overlay);
        // Polls up to 200 × 100 ms for the overlay to receive its first graphic.
        for (int i = 0; i < 200 && overlay.getGraphics().isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        // The first graphic holds both lines' translations in top-to-bottom order.
        assertEquals(Arrays.asList("Buenos días", "El gato negro"), overlay.getGraphics().get(0).translations);
    }

    /** A grey picture as a camera's NV21 preview frame: luma, then neutral chroma. */
    private static byte[] nv21(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        // NV21 holds w × h luma bytes, then w × h / 2 interleaved chroma bytes; a 640 × 480 frame
        // takes 307,200 + 153,600 = 460,800 bytes.
        byte[] data = new byte[w * h * 3 / 2];
        // Chroma 128 means zero colour difference, so every pixel decodes as grey.
        Arrays.fill(data, w * h, data.length, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = frame.getPixel(x, y);
                // Luma uses the weights 0.299, 0.587 and 0.114, scaled by 1000 for integer
                // arithmetic: white (255, 255, 255) gives 255,000 / 1000 = 255.
                data[y * w + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        return data;
    }

    /** Robolectric's camera gives an empty picture: this one gives the JPEG a test sets. */
    @Implements(Camera.class)
    public static class ShadowPictureCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow itself; a test sets it before opening the
         * scanner, and the value stays for later tests in the same run.
         */
        static byte[] jpeg = new byte[0];
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback picture) {
            // The picture callback runs at once on the calling thread with the set bytes; the
            // shutter and raw callbacks are never called.
            picture.onPictureTaken(jpeg, camera);
        }
    }

    /** The media scanner reports each file as scanned, which Robolectric's never does. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener listener) {
            // Only the first path is reported, as a file URI, immediately and on the calling
            // thread.
            listener.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    /** Robolectric has no YuvImage encoder: NV21 to JPEG here. */
    @Implements(YuvImage.class)
    public static class ShadowNv21Image {
        @RealObject
        YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            int w = image.getWidth();
            int h = image.getHeight();
            byte[] yuv = image.getYuvData();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int luma = yuv[y * w + x] & 0xff;
                    // In NV21 each 2 × 2 pixel block shares one V, U pair stored V first: chroma
                    // row y / 2, column x rounded down to even, so x = 5, y = 3 reads V at w × h +
                    // w + 4 and U at w × h + w + 5.
                    int v = (yuv[w * h + (y / 2) * w + (x & ~1)] & 0xff) - 128;
                    int u = (yuv[w * h + (y / 2) * w + (x & ~1) + 1] & 0xff) - 128;
                    // Standard BT.601 conversion from luma and centred chroma to RGB, each channel
                    // clamped to 0..255.
                    pixels[y * w + x] = Color.rgb(clamp(luma + 1.402 * v),
                            clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
                }
            }
            Bitmap frame = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            // The full frame is cropped to the requested rect before encoding at the requested
            // quality.
            return Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height())
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(double value) {
            // Limits to 0..255, then truncates the fraction toward zero.
            return (int) Math.max(0, Math.min(255, value));
        }
    }
}
