/*
 * Drives the QR scanner end to end under Robolectric: the home page's scan button starts
 * CaptureActivity for a result, a code goes in either as a camera preview frame or as a picked
 * album file, and the decoded text goes back to the home page. setUp seeds a user with id u1,
 * grants camera, vibrate and storage permissions, gives every media source a playable length, and
 * builds the home page. openScanner must run first in each test, because it fills the scan and
 * scanner fields that returnToHome and pick use. After a result, the home page's lookup goes to
 * the ServerRule server, and its outcome is read from the next started activity or a toast.
 */
package com.example.mywhaleai.library.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.SurfaceView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.cinema.VideoPlayingActivity;
import com.example.mywhaleai.library.zxing.camera.CameraManager;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.main.PageHomeActivity;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
    /**
     * JUnit applies this rule around every test method.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;
    private PageHomeActivity home;
    /**
     * The request the home page started the scanner with; returnToHome replays the scanner's
     * result against its intent.
     */
    private ShadowActivity.IntentForResult scan;
    /**
     * Controller of the running scanner, kept so pick can pause it while the gallery is on top.
     */
    private ActivityController<CaptureActivity> scanner;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(300, 0) gives any data source a 300 ms length with no preparation delay, so
        // the scanner's beep player can start and isPlaying can become true.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Seeds UserStore with a user whose only field set is id u1, parsed from JSON.
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        // Granted before any activity starts, so neither the camera path nor the album path meets
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(PageHomeActivity.class).setup().get();
    }

    /** the home's scan button opens the scanner, whose preview surface then comes up */
    private CaptureActivity openScanner() {
        home.findViewById(R.id.btn_scan).performClick();
        // Robolectric records a for-result launch both in its for-result list and in its plain
        // started list.
        scan = shadowOf(home).getNextStartedActivityForResult();
        // The plain entry for the same launch is drained too; otherwise the later peek on the home
        // page would find the scanner instead of the film player.
        shadowOf(home).getNextStartedActivity();
        scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        CaptureActivity capture = scanner.get();
        // Robolectric does not create the preview surface itself, so the surface callback is
        // called by hand with the preview view's holder.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        return capture;
    }

    /** a QR code's pixels, black or white */
    private static int[] qr(String text, int width, int height) throws Exception {
        // The matrix is encoded at exactly width by height, so every pixel index below has a
        // module to read.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major: index i is column i % width, row i / width; e.g. with width
            // 400, i = 401 is (1, 1). Dark modules become opaque black, light ones opaque white.
            pixels[i] = code.get(i % width, i / width) ? 0xff000000 : 0xffffffff;
        }
        return pixels;
    }

    /** the scanner's result goes back to the home page */
    private void returnToHome(CaptureActivity capture, String text) {
        // The result code and extras are read only once the scanner is finishing.
        ServerRule.await(capture::isFinishing);
        assertEquals(1001, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(text, result.getStringExtra("scan_result"));
        // Handing the same request intent and the result to the home page stands in for the system
        // delivering the activity result.
        shadowOf(home).receiveResult(scan.intent, 1001, result);
    }

    @Test
    public void qrCodeInPreviewFrameBeepsAndOpensTheFoundFilm() throws Exception {
        CaptureActivity capture = openScanner();
        Camera camera = CameraManager.get().camera;
        // The frame is sized from the camera's configured preview size, so the decoder gets one
        // whole frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 frame: the code's luminance, then neutral colour
        int[] code = qr("WHALE 001", size.width, size.height);
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes, hence
        // 3/2; e.g. 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[code.length * 3 / 2];
        // 128 is neutral chroma; the luminance part is filled as well but overwritten just below.
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < code.length; i++) {
            // Casting the ARGB int keeps its low byte: 0x00 for black and 0xff for white, so
            // luminance is 0 or 255.
            frame[i] = (byte) code[i];
        }
        // Delivers the frame to the camera's registered preview callback as if the camera had
        // produced it.
        shadowOf(camera).invokePreviewCallback(frame);

        returnToHome(capture, "WHALE 001");
        // A successful decode both starts the beep and vibrates for 200 ms.
        assertTrue(capture.mediaPlayer.isPlaying());
        assertEquals(200, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        // the home page looks up "WHALE001" and plays the film in scanning mode
        ServerRule.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("is_scanning", false));
        // The player receives exactly one collection id, v1.
        assertEquals(Arrays.asList("v1"), play.getStringArrayListExtra("collect_ids"));
    }

    /** the album button; the gallery covers the scanner, which pauses, then picks the file */
    private void pick(CaptureActivity capture, File file) {
        capture.findViewById(R.id.scan_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Request code 100 is what the scanner's result handling must match for the album pick.
        assertEquals(100, pick.requestCode);
        // Pausing mirrors the gallery covering the scanner, so the result reaches a paused
        // activity, as on a device.
        scanner.pause();
        // the gallery's answer: a content uri whose DATA column is the file
        Uri picked = Uri.parse("content://gallery/images/7");
        // The fake cursor has one row. DATA is the only column name it knows, at index 0; any
        // other name gives -1.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                // Whatever column is asked for, the temp file's path comes back.
                return file.getPath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void albumImageWithUnknownCodeIsNotFound() throws Exception {
        CaptureActivity capture = openScanner();
        // A 400x400 code drawn straight into an ARGB bitmap and saved as lossless PNG, so the
        // scanner decodes it from the file path the cursor gives.
        Bitmap bitmap = Bitmap.createBitmap(qr("NOPE-42", 400, 400), 400, 400, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(capture, file);

        returnToHome(capture, "NOPE-42");
        ServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // For a code the server has no film for, the toast carries a not-found message followed by
        // the scanned text.
        assertEquals("暂未发现资源，扫描结果：NOPE-42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumFileThatIsNoPictureFails() throws Exception {
        CaptureActivity capture = openScanner();
        // Plain text under a .txt name, which cannot be decoded as an image.
        File file = File.createTempFile("picked", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("no picture".getBytes());
        }
        pick(capture, file);

        // A failed decode shows the failure toast, hides the progress dialog and leaves the
        // scanner open, with no result returned.
        ServerRule.await(() -> "Scan failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.progressDialog.isShowing());
        assertFalse(capture.isFinishing());
    }
}
