/*
 * Application entry point whose only job is publishing itself through AppContext in the earliest
 * callback, before onCreate.
 */
package com.example.mywhaleai;

import android.app.Application;
import android.content.Context;

import app.core.common.util.AppContext;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Glide 加载 OkHttpGlideModule 时要用到，须最先设置
        AppContext.set(this);
    }
}
