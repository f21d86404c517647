package com.example.mywhaleai.library.zxing;

import static org.junit.Assert.assertEquals;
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
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;
    private PageHomeActivity home;
    private ShadowActivity.IntentForResult scan;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        UserStore.instance.saveUserInfo(new Gson().fromJson("{\"id\":\"u1\"}", GetUserInfoBean.UserInfoBean.class));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        home = Robolectric.buildActivity(PageHomeActivity.class).setup().get();
    }

    /** the home's scan button opens the scanner, whose preview surface then comes up */
    private CaptureActivity openScanner() {
        home.findViewById(R.id.btn_scan).performClick();
        scan = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        return capture;
    }

    private static BitMatrix qr(String text, int width, int height) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
    }

    /** the scanner's result goes back to the home page */
    private void returnToHome(CaptureActivity capture, String text) {
        ServerRule.await(capture::isFinishing);
        assertEquals(1001, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(text, result.getStringExtra("scan_result"));
        shadowOf(home).receiveResult(scan.intent, 1001, result);
    }

    @Test
    public void qrCodeInPreviewFrameBeepsAndOpensTheFoundFilm() throws Exception {
        CaptureActivity capture = openScanner();
        Camera camera = CameraManager.get().camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 frame: the code's luminance, then neutral colour
        BitMatrix code = qr("WHALE 001", size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        returnToHome(capture, "WHALE 001");
        assertTrue(capture.mediaPlayer.isPlaying());
        assertEquals(200, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        // the home page looks up "WHALE001" and plays the film in scanning mode
        ServerRule.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("is_scanning", false));
        assertEquals(Arrays.asList("v1"), play.getStringArrayListExtra("collect_ids"));
    }

    @Test
    public void albumImageWithUnknownCodeIsNotFound() throws Exception {
        CaptureActivity capture = openScanner();
        capture.findViewById(R.id.scan_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(100, pick.requestCode);

        BitMatrix code = qr("NOPE-42", 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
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
                return file.getPath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        returnToHome(capture, "NOPE-42");
        ServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂未发现资源，扫描结果：NOPE-42", ShadowToast.getTextOfLatestToast());
    }
}
