/*
 * Runs the scanner screen: a GLSurfaceView shows the camera preview through an external texture,
 * and the shutter or album button sends a picture on to the OCR screens. The camera opens when the
 * screen becomes visible, while the GL thread supplies the SurfaceTexture; startPreview runs after
 * each and only proceeds once both exist, so either order works. In translate mode preview frames
 * go to a TextRecognizer whose ScanTranslateProcessor draws on the overlay and reports back
 * through the listener callbacks, which set the tip. Leaving the screen drops camera and texture;
 * both come back on return.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.camera.CameraHolder;
import color.notes.note.pad.book.reminder.app.camera.capture.CameraSizes;
import color.notes.note.pad.book.reminder.app.camera.capture.SaveImageTask;
import color.notes.note.pad.book.reminder.app.camera.widget.LionCameraSurface;
import color.notes.note.pad.book.reminder.app.ocr.GraphicOverlay;
import color.notes.note.pad.book.reminder.app.ocr.OverlayGraphic;
import color.notes.note.pad.book.reminder.app.ocr.ScanTranslateProcessor;
import color.notes.note.pad.book.reminder.app.ocr.TranslateResultListener;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.page.FromSources;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.ui.widget.ESpinner;
import color.notes.note.pad.book.reminder.app.utils.BitmapPool;
import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;
import color.notes.note.pad.book.reminder.app.utils.FileDirUtils;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtil;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The scanner: a camera preview whose shutter saves a picture and opens it in OcrImageActivity,
 * an album button that picks a picture for the same screen, and a translate mode that reads the
 * text in the middle of the preview and draws its translation over it.
 */
public class ScannerCameraActivity extends BaseActivity implements Camera.PreviewCallback,
        TranslateResultListener {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1201;

    private LionCameraSurface cameraSurface;
    private GraphicOverlay<OverlayGraphic> overlay;
    /**
     * Set between a successful openCamera and onScreenGone; also stops openCamera from opening
     * twice.
     */
    private Camera camera;
    /**
     * Back camera's mounting orientation in degrees, used for the display and to turn saved
     * pictures and preview frames upright.
     */
    private int orientation;
    /**
     * Kept so onPreviewFrame decodes raw frames with the size the camera was set to.
     */
    private Camera.Size previewSize;
    /**
     * Set on the UI thread once the GL thread creates it, cleared in onScreenGone, and read by
     * onDrawFrame on the GL thread.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * One detector for the activity's life, released in onScreenDeinit.
     */
    private TextRecognizer detector;
    private ScanTranslateProcessor processor;
    /**
     * Toggled by the translate button; preview frames are ignored while false.
     */
    private boolean translating;
    /**
     * True while one frame is being converted and sent, so frames arriving meanwhile are dropped
     * rather than queued; volatile because it is cleared inside the task given to ThreadUtils.run.
     */
    private volatile boolean detecting;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ScannerCameraActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scanner_camera;
    }

    @Override
    public void onScreenInit(View parent, Bundle savedInstanceState, Bundle extras) {
        // Only when started from the lock screen while locked does the window show over the
        // keyguard and dismiss it.
        if (SystemUtils.isScreenLocked() && PageOrigin.originFrom(getIntent(), LockScreenActivity.class)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        cameraSurface = (LionCameraSurface) getView(R.id.camera_surface);
        // A GLES 2 context is needed for the shader program PreviewRenderer builds.
        cameraSurface.setEGLContextClientVersion(2);
        cameraSurface.setRenderer(new PreviewRenderer());
        // Draws only on requestRender, which the SurfaceTexture's frame listener calls for each
        // camera frame.
        cameraSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        cameraSurface.setSafeToTouchFocus(true);
        overlay = (GraphicOverlay<OverlayGraphic>) getView(R.id.graphic_overlay);

        // The processor draws onto the overlay and reports results back to this activity through
        // the listener methods.
        processor = new ScanTranslateProcessor(overlay, this);
        detector = new TextRecognizer.Builder(this).build();
        detector.setProcessor(processor);

        // Display names are built from the codes in the same order, so one spinner position
        // indexes both lists.
        final List<String> langs = Arrays.asList(getResources().getStringArray(R.array.lang_abb_list));
        List<String> names = new ArrayList<>();
        for (String lang : langs) {
            names.add(new Locale(lang).getDisplayLanguage());
        }
        ESpinner targetSpinner = getView(ESpinner.class, R.id.sp_target_lang);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(adapter);
        // Preselects the position of the "zh" code.
        targetSpinner.setSelection(langs.indexOf("zh"));
        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps back to a code through the shared order; translations in the
                // previous language are cleared.
                processor.setTargetLang(langs.get(position));
                overlay.clear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        getView(R.id.iv_back).setOnClickListener(v -> finish());
        getView(R.id.iv_shutter).setOnClickListener(v -> {
            takePicture();
            FlurryTracker.logEvent("scanner - shutter");
        });
        getView(R.id.iv_album).setOnClickListener(v -> {
            Intent intent = new Intent(this, GalleryMainActivity.class);
            PageOrigin.setFrom(intent, FromSources.fromScan);
            // Passes on this screen's origin so the gallery flow keeps where the scanner was
            // started from.
            PageOrigin.setOrigin(intent, PageOrigin.getOrigin(getIntent()));
            startActivity(intent);
            FlurryTracker.logEvent("scanner - album");
        });
        getView(R.id.iv_translate).setOnClickListener(v -> {
            // Switching either way clears the overlay so no stale translation stays; spinner and
            // tip show only while on.
            translating = !translating;
            v.setSelected(translating);
            targetSpinner.setVisibility(translating ? View.VISIBLE : View.GONE);
            getView(R.id.tv_translate_tip).setVisibility(translating ? View.VISIBLE : View.GONE);
            overlay.clear();
            FlurryTracker.logEvent("scanner - translate", translating ? "on" : "off");
        });
    }

    @Override
    public void onScreenVisible() {
        // The surface is resumed on every visit, so the GL thread creates a new texture after the
        // context dropped in onScreenGone.
        cameraSurface.onResume();
        // With permission the camera opens now; otherwise the result handler opens it or closes
        // the screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!isFinishing()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.show(getString(R.string.permission_denied_txt), Toast.LENGTH_SHORT);
                finish();
            }
        }
    }

    @Override
    public void onScreenGone() {
        cameraSurface.onPause();
        // the paused surface drops its GL context: a new texture comes with the next one
        surfaceTexture = null;
        // Cleared so openCamera on the next visit opens a camera instead of returning early.
        camera = null;
        CameraHolder.release();
    }

    @Override
    public void onScreenDeinit() {
        // The detector outlives camera pauses and is released only here.
        detector.release();
    }

    private void openCamera() {
        // Calls from both onScreenVisible and the permission result open the camera only once.
        if (camera != null) {
            return;
        }
        camera = CameraHolder.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        // When CameraHolder gives no camera, nothing else is set up and the shutter does nothing.
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Scans ids until the first back-facing camera so its mounting orientation can be read.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        orientation = info.orientation;
        // The surface is 3:4 upright, so the sensor sizes (landscape) are matched against 4:3.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size preview = CameraSizes.getProperSize(parameters.getSupportedPreviewSizes(), 4, 3, "preview");
        Camera.Size picture = CameraSizes.getProperSize(parameters.getSupportedPictureSizes(), 4, 3, "picture");
        parameters.setPreviewSize(preview.width, preview.height);
        previewSize = preview;
        parameters.setPictureSize(picture.width, picture.height);
        camera.setParameters(parameters);
        // This turns only the on-screen preview; raw frames and pictures stay in sensor
        // orientation, so they are rotated by hand later.
        camera.setDisplayOrientation(orientation);
        // Every preview frame now reaches onPreviewFrame, which drops it unless translate mode is
        // on.
        camera.setPreviewCallback(this);
        // Returns early when the GL texture is not ready; the GL thread's callback starts the
        // preview later.
        startPreview();
    }

    /** Runs once both the camera and the preview texture are there. */
    private void startPreview() {
        if (camera == null || surfaceTexture == null) {
            return;
        }
        try {
            // The texture must be attached before startPreview; a failure is only printed and
            // leaves the preview off.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given; shutter and raw callbacks are null.
        camera.takePicture(null, null, (data, cam) -> {
            // Taking a picture stops the preview, so it restarts at once, before the slower decode
            // and save.
            cam.startPreview();
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Bytes that do not decode end the shot with no file written.
            if (picture == null) {
                return;
            }
            // The current millisecond gives each shot its own file name.
            File file = new File(FileDirUtils.getExternalDir(this), "scan_" + System.currentTimeMillis() + ".jpg");
            // Once the task saves the turned picture, its callback opens OcrImageActivity on the
            // saved path with the same origin.
            new SaveImageTask(this, file, path -> {
                Intent intent = new Intent(this, OcrImageActivity.class);
                intent.putExtra("uri", Uri.fromFile(new File(path)));
                PageOrigin.setFrom(intent, FromSources.fromScan);
                PageOrigin.setOrigin(intent, PageOrigin.getOrigin(getIntent()));
                startActivity(intent);
            }).execute(BitmapUtils.rotateBitmap(orientation, picture));
        });
    }

    /**
     * In translate mode each preview frame that comes while the detector is idle is turned upright,
     * scaled to the overlay (the graphics are drawn in frame pixels) and handed to the detector,
     * whose processor takes the same frame from the pool.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Also skipped before the overlay is laid out, since its size is the frame's target size.
        if (!translating || detecting || overlay.getWidth() == 0) {
            return;
        }
        // Set here before the work is handed off, so the next frame already sees it.
        detecting = true;
        // Captured now so the task decodes with this frame's size.
        final Camera.Size size = previewSize;
        ThreadUtils.run(() -> {
            try {
                // Decodes the raw preview buffer at the preview size; a null result skips the
                // frame.
                Bitmap frame = BitmapUtils.getFrameBitmap(ByteBuffer.wrap(data), size.width, size.height);
                if (frame != null) {
                    // Turned upright first, then stretched to the overlay's size, so detected
                    // boxes come out in overlay pixels.
                    frame = Bitmap.createScaledBitmap(BitmapUtils.rotateBitmap(orientation, frame),
                            overlay.getWidth(), overlay.getHeight(), true);
                    // Pooled before receiveFrame so the processor finds this frame when the
                    // detector calls it.
                    BitmapPool.instance().offer(frame);
                    detector.receiveFrame(new Frame.Builder().setBitmap(frame).build());
                }
            } finally {
                // Cleared in finally so a failed frame cannot block detection for good.
                detecting = false;
            }
        });
    }

    @Override
    public void hasTranslateResult() {
        // Hides the tip once a translation is shown.
        getView(TextView.class, R.id.tv_translate_tip).setVisibility(View.GONE);
    }

    @Override
    public void noTranslateResult() {
        TextView tip = getView(TextView.class, R.id.tv_translate_tip);
        tip.setText(R.string.scan_translate_tip);
        // Results may come after translate mode was switched off, so the tip shows only while it
        // is still on.
        tip.setVisibility(translating ? View.VISIBLE : View.GONE);
    }

    @Override
    public void translateError() {
        TextView tip = getView(TextView.class, R.id.tv_translate_tip);
        // Same tip view as the empty case, with the failure text.
        tip.setText(R.string.scan_translate_fail);
        tip.setVisibility(translating ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws the camera's preview texture over the whole surface, turned by the texture's own
     * transform (which holds the display orientation given to the camera).
     */
    private class PreviewRenderer implements GLSurfaceView.Renderer {
        /**
         * Refilled each frame from the SurfaceTexture and passed as the tm uniform.
         */
        private final float[] transform = new float[16];
        /**
         * Four clip-space corners, 8 floats of 4 bytes each, 32 bytes, drawn as a triangle strip.
         */
        private final FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
        /**
         * Built on the GL thread in onSurfaceCreated; each new surface builds a new one.
         */
        private int program;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            // Camera frames arrive through an external OES texture, not GL_TEXTURE_2D.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            program = GLES20.glCreateProgram();
            // The vertex shader maps corners from -1..1 to 0..1, corner (-1,-1) to (0,0), then
            // applies the texture's matrix.
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER,
                    "attribute vec2 pos; uniform mat4 tm; varying vec2 uv;"
                            + "void main() { gl_Position = vec4(pos, 0.0, 1.0);"
                            + " uv = (tm * vec4((pos + 1.0) * 0.5, 0.0, 1.0)).xy; }"));
            // Sampling an external texture needs the OES extension line and the samplerExternalOES
            // type.
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER,
                    "#extension GL_OES_EGL_image_external : require\n"
                            + "precision mediump float; uniform samplerExternalOES tex; varying vec2 uv;"
                            + "void main() { gl_FragColor = texture2D(tex, uv); }"));
            GLES20.glLinkProgram(program);
            // Each new camera frame on this texture calls requestRender, which runs onDrawFrame on
            // the GL thread.
            final SurfaceTexture created = new SurfaceTexture(texture[0]);
            created.setOnFrameAvailableListener(st -> cameraSurface.requestRender());
            // Handed to the UI thread, where the camera is set, so startPreview starts once both
            // are present.
            runOnUiThread(() -> {
                surfaceTexture = created;
                startPreview();
            });
        }

        private int shader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The viewport covers the whole surface so the quad fills it.
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            SurfaceTexture texture = surfaceTexture;
            // Nothing is drawn between onScreenGone and the next texture.
            if (texture == null) {
                return;
            }
            // Latches the newest camera frame into the texture; it runs here on the GL thread that
            // owns the context.
            texture.updateTexImage();
            // The matrix belongs to the frame just latched, so it is read after updateTexImage.
            texture.getTransformMatrix(transform);
            GLES20.glUseProgram(program);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "tm"), 1, false, transform, 0);
            int pos = GLES20.glGetAttribLocation(program, "pos");
            // put left the position at 8, the end, and the pointer reads from the current
            // position, so it is reset to 0.
            quad.position(0);
            GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glEnableVertexAttribArray(pos);
            // Four vertices as a strip make two triangles covering the surface.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
