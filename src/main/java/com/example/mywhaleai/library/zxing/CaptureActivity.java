/*
 * A scanning screen that reads a code from the camera preview or decodes a QR code from a picked
 * photo. Either way, it returns the text to its caller as the scan_result extra with result code
 * 1001. The camera opens in initCamera once the preview surface exists, triggered from onResume or
 * surfaceCreated, and that call also creates the CaptureActivityHandler. onPause quits the handler
 * and closes the driver, so each resume starts over. A decoded camera result arrives in
 * handleDecode, which beeps, vibrates and finishes; album decoding runs on a worker thread through
 * scanImageFile.
 */
package com.example.mywhaleai.library.zxing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.common.HybridBinarizer;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.library.zxing.camera.CameraManager;
import com.example.mywhaleai.library.zxing.decoding.BitmapLuminanceSource;
import com.example.mywhaleai.library.zxing.decoding.CaptureActivityHandler;
import com.example.mywhaleai.library.zxing.decoding.InactivityTimer;
import com.example.mywhaleai.library.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Null until the camera opens and null again after onPause; the album thread checks it before
     * posting a failure.
     */
    public CaptureActivityHandler captureHandler;


    /**
     * Tracks whether the preview surface is alive, so onResume can open the camera at once instead
     * of waiting for surfaceCreated.
     */
    public boolean hasSurface;
    /**
     * Reset to null on every resume and passed to the new handler as is, together with
     * characterSet.
     */
    public Vector<BarcodeFormat> decodeFormats;
    public String characterSet;
    public InactivityTimer inactivityTimer;
    public MediaPlayer mediaPlayer;
    /**
     * Turned off when the ringer is not in normal mode, and checked again on every resume.
     */
    public boolean playBeep;
    public boolean vibrate;

    public ViewfinderView viewfinderView;
    /**
     * Filled from the DATA column of the picked image's row; it stays unset if the cursor has no
     * first row.
     */
    public String photoPath;
    public Bitmap scanBitmap;
    public ProgressDialog progressDialog;

    /**
     * These static accessors let the album worker thread read the current photo path and handler.
     */
    public static String getPhotoPath(CaptureActivity mainActivity) {
        return mainActivity.photoPath;
    }

    public static CaptureActivityHandler getCaptureHandler(CaptureActivity mainActivity) {
        return mainActivity.captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 相册按钮：选一张图片识别，结果见 onActivityResult（请求码 100）
     */
    public void onOpenAlbum(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 100);
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_default_none, R.anim.anim_activity_close_x);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick started by onOpenAlbum is handled; any other result goes straight
        // to the base class.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);

            if (cursor.moveToFirst()) {
                photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在扫描...");
            progressDialog.setCancelable(false);
            // The dialog cannot be cancelled, so it stays up until the worker dismisses it.
            progressDialog.show();

            // Decoding runs off the main thread so the progress dialog can show. On success the
            // result is set and the page finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Result result = scanImageFile(getPhotoPath(CaptureActivity.this));
                    progressDialog.dismiss();
                    if (result != null) {
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("scan_result", result.getText());
                        data.putExtras(bundle);
                        // Result code 1001 with a scan_result extra, the same shape handleDecode
                        // returns for a camera scan.
                        setResult(1001, data);
                        finish();
                    } else if (getCaptureHandler(CaptureActivity.this) == null) {
                        // Paused, or the camera never opened: no capture handler, so the toast
                        // shows here.
                        runOnUiThread(() -> Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show());
                    } else {
                        // With a live handler, the failure goes through it as a decode_failed
                        // message carrying the failure text.
                        Message m = getCaptureHandler(CaptureActivity.this).obtainMessage();
                        m.what = R.id.decode_failed;
                        m.obj = "Scan failed!";
                        getCaptureHandler(CaptureActivity.this).sendMessage(m);
                    }
                }
            }).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen = true;
        // The camera manager is set up here, before onResume or surfaceCreated can reach
        // CameraManager.get().
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is quit and nulled first, then the driver closes; the next resume builds
        // both again.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // If the surface survived the pause, the camera opens now; otherwise it opens in
        // surfaceCreated once the callback fires.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off;
        // vibration stays on in every mode.
        if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated created callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        // Empty text shows a toast and sets no result, but the page still finishes.
        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("scan_result", resultString);
            System.out.println("sssssssssssssssss scan 0 = " + resultString);
            resultIntent.putExtras(bundle);
            setResult(1001, resultIntent);
        }
        finish();
    }

    public final void initBeepSound() {
        // The player is built once and reused across resumes; with the beep off, none is created.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If reading or preparing the sound fails, the player is dropped, and
                // playBeepSoundAndVibrate then skips the sound.
                mediaPlayer = null;
            }
        }
    }

    public final void initCamera(SurfaceHolder surfaceHolder) {
        // If the driver fails to open, no handler is created and scanning stays off until the next
        // resume.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept, so opening the driver again does not start a second one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    public final void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
    }

    public final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };


    public Result scanImageFile(String imgPath) {
        // A missing path gives null, e.g. when the picked row had no first entry.
        if (TextUtils.isEmpty(imgPath)) return null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
        // pixels.
        scanBitmap = BitmapFactory.decodeFile(imgPath, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales the height down to about 200 px. E.g. a 4000 px tall image gives 20, which the
        // decoder rounds down to the power of two 16, for about 250 px. Images shorter than 200 px
        // give 0, which is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(imgPath, options);
        // A file that is not a picture decodes to null, which also returns null.
        if (scanBitmap == null) return null;
        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        // Only QR codes are tried, with a UTF8 character set hint.
        com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
        try {
            return reader.decode(bitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

}
