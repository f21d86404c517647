/*
 * Runs onTick at a fixed rate on a java.util.Timer thread while holding its target only weakly.
 * When the target has been collected, the next tick cancels the timer instead of calling onTick.
 * Callers must switch threads themselves before touching views.
 */
package app.core.common.framework.handler;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器，弱引用持有页面，在子线程回调 onTick
 */
public abstract class CountdownTimer<T> {
    /**
     * Set by cancel, including the self-cancel after the target is collected; nothing resets it.
     */
    public boolean finished;
    private final WeakReference<T> ref;
    private Timer timer;

    public CountdownTimer(Context context, T ref) {
        this.ref = new WeakReference<>(ref);
    }

    protected abstract void onTick(T ref);

    /**
     * delay 毫秒后开始，每 period 毫秒回调一次
     */
    public void start(long delay, long period) {
        // Each call creates a new Timer and schedules the task for the first time after delay
        // milliseconds.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                T target = ref.get();
                //页面已回收，停止
                if (target == null) {
                    CountdownTimer.this.cancel();
                    return;
                }
                onTick(target);
            }
        }, delay, period);
    }

    public void cancel() {
        finished = true;
        if (timer != null) {
            timer.cancel();
        }
    }
}
