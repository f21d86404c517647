/*
 * Main-looper Handler that holds its target weakly. Once the target is collected, the two-argument
 * handleMessage receives null, so subclasses must check for it.
 */
package app.core.common.framework.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用 Handler，页面被回收后收到的 ref 为 null
 */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> ref;

    public WeakHandler(Context context, T ref) {
        // Bound to the main looper, so every message is handled on the UI thread.
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        handleMessage(msg, ref.get());
    }

    protected abstract void handleMessage(Message msg, T ref);
}
