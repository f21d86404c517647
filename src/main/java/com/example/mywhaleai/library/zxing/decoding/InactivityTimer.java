/*
 * Finishes the given activity after five minutes with no activity. Only one finish task is ever
 * pending: the constructor arms it, onActivity pushes it back and shutdown cancels it.
 */
package com.example.mywhaleai.library.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页无操作 5 分钟后自动关闭
 */
public final class InactivityTimer {

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable finishTask;

    public InactivityTimer(Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /**
     * 有操作，重新计时
     */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    /**
     * Until this runs, the pending task holds the activity and will still finish it.
     */
    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
