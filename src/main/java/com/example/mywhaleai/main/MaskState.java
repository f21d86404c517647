/*
 * Stores one on/off flag in private shared preferences, and each static helper reopens the same
 * file on every call. The flag reads as false until setOn first writes it.
 */
package com.example.mywhaleai.main;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.common.util.AppContext;

/**
 * 护眼模式开关，设置页保存，首页 onResume 时读取
 */
public class MaskState {
    private static final String PREFS = "mask_state";
    private static final String KEY_ON = "is_on";

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isOn() {
        return prefs().getBoolean(KEY_ON, false);
    }

    public static void setOn(boolean on) {
        // apply writes in the background, but later reads in the same process already see the new
        // value.
        prefs().edit().putBoolean(KEY_ON, on).apply();
    }
}
