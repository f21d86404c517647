/*
 * Records microphone audio for a question's time limit while driving a volume meter, then reports
 * through a listener whether the sound level ever passed a threshold. All state is static and
 * shared, so one recording runs at a time. startRecording stores the view, context and duration,
 * then posts a stop timer. Once permission is granted it runs startRunnable and starts a
 * half-second loop of message 1 on timerHandler. The loop samples amplitude and updates the meter
 * until the stop timer releases the recorder, sets it to null and cancels the loop.
 */
package app.school.question.page;

import android.Manifest;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.view.MyVideoView;
import com.ysbing.ypermission.PermissionManager;

import java.io.IOException;
import java.util.List;

public class AudioRecorder {
    /**
     * Created by startRecording only when null, and set to null again by the stop timer, so each
     * session after a stop builds a new recorder.
     */
    public static MediaRecorder recorder;
    public static MyVideoView videoView;
    public static Context context;
    public static int duration;
    public static RecordListener listener=null;
    /**
     * Read by the stop timer and handed to the listener as the session result.
     */
    public static boolean recording;

    public static MediaRecorder getRecorder() {
        return recorder;
    }

    public static MediaRecorder setRecorder(MediaRecorder recorder) {
        AudioRecorder.recorder = recorder;
        return AudioRecorder.recorder;
    }

    public static int getDuration() {
        return duration;
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getTimerHandler() {
        return timerHandler;
    }

    public static RecordListener getListener() {
        return listener;
    }

    public static boolean isRecording() {
        return AudioRecorder.recording;
    }

    public static boolean setRecording(boolean recording) {
        AudioRecorder.recording = recording;
        return AudioRecorder.recording;
    }

    public static Runnable getStartRunnable() {
        return startRunnable;
    }

    public static MyVideoView getVideoView() {
        return videoView;
    }

    /**
     * Reset comes first so a recorder reused from an earlier session starts from a clean state,
     * and prepare must run before start. For a 10 s question the cap is 10000 ms. An IOException
     * is printed and no recording starts, but the stop timer posted earlier still runs and
     * reports.
     */
    public static Runnable startRunnable=new Runnable() {
        @Override
        public void run() {
            if (getRecorder() != null) {
                try {
                    getRecorder().reset();
                    getRecorder().setAudioSource(MediaRecorder.AudioSource.MIC);
                    getRecorder().setMaxDuration(getDuration() * 1000);
                    getRecorder().setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    getRecorder().setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    // Every session writes to the same path under the app's external files
                    // directory named recorder.
                    getRecorder().setOutputFile(getContext().getExternalFilesDir("recorder").getAbsolutePath()+ "/5.mp3");
                    getRecorder().prepare();
                    getRecorder().start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Message 1 drives the meter: each run samples the peak amplitude since the last sample and
     * reposts itself after 500 ms for as long as a recorder exists.
     */
    public static Handler timerHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (getRecorder() != null) {
                    int amplitude = getRecorder().getMaxAmplitude();/*获取当前音量大小*/
                    // An amplitude of 1 or less is skipped, which also keeps log10 away from zero;
                    // the loop still reposts.
                    if (amplitude > 1) {
                        double decibels = 20 * Math.log10(amplitude);
                        if ((int) decibels > 50) {
                            // startRecording clears the flag, so it reports whether any sample
                            // of this recording went above 50 dB.
                            setRecording(true);
                        }
                        // Example: amplitude 1000 gives 60 dB, which sets the flag and shows level
                        // 6; the level shown never exceeds 10.
                        int db = (int) decibels;   //音量
                        db = db / 10 <= 10 ? db / 10 : 10;
                        getVideoView().setCount(db);
                    }
                    getTimerHandler().sendEmptyMessageDelayed(1, 500);
                }
            }
        }
    };

    /**
     * A question time that is not an integer throws NumberFormatException here, before any timer
     * is posted.
     */
    public static void startRecording(Context context, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question, MyVideoView videoView){
        if (recorder==null){
            recorder=new MediaRecorder();
        }
        AudioRecorder.videoView=videoView;
        AudioRecorder.context=context;
        recording=false;
        duration=Integer.parseInt(question.getTime());
        // The stop timer is posted before permission is answered, so it fires after duration
        // seconds even if permission is refused. In that case stop() throws on a recorder that
        // never started, and the catch releases it.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {  //定时停止录音
                if (getRecorder() != null) {
                    try {
                        getRecorder().setOnErrorListener(null);
                        getRecorder().setOnInfoListener(null);
                        getRecorder().setPreviewDisplay(null);
                        getRecorder().stop();
                        getRecorder().release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getRecorder().release();
                    }
                }

                setRecorder(null);
                // This is the videoView parameter captured by the closure, not the static field.
                videoView.setVisibility(View.GONE);
                getTimerHandler().removeMessages(1);
                if (getListener() != null) {
                    getListener().onResult(isRecording());
                }
            }
        },duration*1000);
        PermissionManager.d(context, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionManager.b_2() {
                    @Override
                    public void a() {
                        // Recording starts at once, and the first meter sample follows 500 ms
                        // later.
                        getStartRunnable().run();
                        videoView.setVisibility(View.VISIBLE);
                        getTimerHandler().sendEmptyMessageDelayed(1, 500);
                    }

                    @Override
                    public void b(List<PermissionManager.NoPermission> list_noPermission) {
                        super.b(list_noPermission);
                        Toast.makeText(context, "需要录音和存储权限", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public static void setListener(RecordListener listener) {
        AudioRecorder.listener = listener;
    }

    /**
     * Called once per session from the stop timer, also when permission was refused, in which case
     * the value is false.
     */
    public interface RecordListener {
        void onResult(boolean acc);
    }
}
