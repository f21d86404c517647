/*
 * Reacts to charger connect and disconnect broadcasts by speaking a matching message and showing
 * it as a toast, and ignores any other action. getInstance hands out one shared receiver object,
 * created on the first call.
 */
package com.example.mywhaleai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.mywhaleai.R;

import app.core.common.util.ToastUtil;
import core.common.base.module.speech.SpeechHelper;

/**
 * 充电广播：插上或拔出充电器时告诉孩子
 */
public class DealsReceiver extends BroadcastReceiver {
    private static DealsReceiver instance;

    public static DealsReceiver getInstance() {
        if (instance == null) {
            instance = new DealsReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String text;
        // The action is compared against the constant, so a null action matches neither branch and
        // returns.
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            text = context.getString(R.string.power_connected);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            text = context.getString(R.string.power_disconnected);
        } else {
            return;
        }
        SpeechHelper.speak("power", text);
        ToastUtil.show(text);
    }
}
