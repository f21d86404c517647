/*
 * Runs the scan loop between the camera, a background decode thread and the scanning activity. The
 * constructor sets the reader's hints, starts the decode thread and the preview, and asks for the
 * first frame. The camera sends each frame to decodeHandler, decode answers this main-thread
 * handler with success or failure, and each failure asks for the next frame while scanning is
 * true. CameraManager must already be initialised with an open camera.
 */
package com.example.mywhaleai.library.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.example.mywhaleai.R;
import com.example.mywhaleai.library.zxing.CaptureActivity;
import com.example.mywhaleai.library.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码页的消息处理：预览帧交给后台线程识别，识别成功交给页面，失败取下一帧
 */
public final class CaptureActivityHandler extends Handler {

    public final CaptureActivity activity;
    public final MultiFormatReader multiFormatReader = new MultiFormatReader();
    public final HandlerThread decodeThread = new HandlerThread("decode");
    public final Handler decodeHandler;
    /**
     * Set false on success or quit, which stops further frame requests.
     */
    public boolean scanning;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so decode results and handleDecode run on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        // 没指定格式就只认二维码
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // With no charset hint the reader picks the encoding itself.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader.setHints(hints);
        decodeThread.start();
        // Frames are decoded on this thread so the main thread never waits on ZXing.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        scanning = true;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            scanning = false;
            // The thumbnail travels in the message Bundle under "barcode_bitmap", put there by
            // decode.
            activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
        } else if (message.what == R.id.decode_failed) {
            // 相册图片识别失败时带有提示
            if (message.obj instanceof String) {
                Toast.makeText(activity, (String) message.obj, Toast.LENGTH_SHORT).show();
            }
            if (scanning) {
                // Each failure asks for exactly one more frame, so only one frame is in flight at
                // a time.
                CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    }

    /**
     * 后台线程：识别一帧
     */
    public void decode(byte[] data, int width, int height) {
        Result result = null;
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        try {
            // decodeWithState reuses the hints set in the constructor instead of setting them per
            // frame.
            result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 这一帧没有二维码
        } finally {
            // reset runs after every attempt, success or not, so no state carries into the next
            // frame.
            multiFormatReader.reset();
        }
        if (result != null) {
            Message message = obtainMessage(R.id.decode_succeeded, result);
            // renderThumbnail gives a reduced grayscale copy of the frame to show with the result.
            message.getData().putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }

    public void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        activity.drawViewfinder();
    }

    /**
     * 停止预览和识别线程，清掉未处理的消息
     */
    public void quitSynchronously() {
        scanning = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread to finish its current frame.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        // A result posted by a frame that finished during the join is dropped here, so
        // handleDecode does not run after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
