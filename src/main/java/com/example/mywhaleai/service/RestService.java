/*
 * Runs a foreground service that, when started with type "start_time", schedules a one-off
 * reminder on the main thread after the given number of minutes. Each new "start_time" command
 * cancels the pending reminder before scheduling again, and a false isStart or an unusable time
 * stops the service instead. When the delay ends, remind leaves the foreground, posts a separate
 * notification and speaks the text through SpeechHelper.
 */
package com.example.mywhaleai.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.example.mywhaleai.R;

import core.common.base.module.speech.SpeechHelper;

/**
 * 休息提醒：前台服务，time 分钟后提醒孩子休息
 */
public class RestService extends Service {
    private static final String CHANNEL_ID = "rest";
    private static final int RUNNING_ID = 1;
    /**
     * Distinct ids keep the reminder notification apart from the running one, which
     * stopForeground(true) removes.
     */
    private static final int REMIND_ID = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One stored Runnable, so removeCallbacks finds and cancels exactly the task that postDelayed
     * scheduled.
     */
    private final Runnable remindTask = this::remind;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs first on every start, including those that go on to stop, so the running
        // notification is shown before any branch.
        startForeground(RUNNING_ID, notification(getString(R.string.rest_running)));
        // A null intent or another type only refreshes the running notification and keeps any
        // pending reminder.
        if (intent != null && "start_time".equals(intent.getStringExtra("type"))) {
            //重新计时
            handler.removeCallbacks(remindTask);
            long minutes = minutes(intent.getStringExtra("time"));
            if (intent.getBooleanExtra("isStart", false) && minutes > 0) {
                // Example: time "20" delays 20 × 60 × 1000 = 1,200,000 ms.
                handler.postDelayed(remindTask, minutes * 60 * 1000);
            } else {
                stop();
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so a pending reminder is lost then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels a reminder still pending, so it cannot fire after the service is gone.
        handler.removeCallbacks(remindTask);
        super.onDestroy();
    }

    /**
     * 时间到，通知并播报休息提醒
     */
    private void remind() {
        String text = getString(R.string.rest_remind);
        // Stopping first removes the running notification; the reminder is then posted under its
        // own id, so it is not removed along with it.
        stop();
        getSystemService(NotificationManager.class).notify(REMIND_ID, notification(text));
        // Does nothing if SpeechHelper.init was never called.
        SpeechHelper.speak("rest", text);
    }

    private void stop() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * time 为分钟数，无法解析时不提醒
     */
    private static long minutes(String time) {
        try {
            // Null, blank or non-numeric text throws and yields 0, and zero or negative values
            // fail the minutes > 0 check, so both stop the service.
            return Long.parseLong(time.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private Notification notification(String text) {
        Notification.Builder builder;
        // Channels exist only from Android O; creating a channel with an id that already exists is
        // accepted, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.rest_channel), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(getString(R.string.rest_channel))
                .setContentText(text)
                .build();
    }
}
