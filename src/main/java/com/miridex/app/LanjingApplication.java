/*
 * Application subclass that stores itself in a static field at startup, so code without a Context
 * can reach the app. It then initializes the default image loader and the push SDK.
 */
package com.miridex.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LanjingApplication extends Application {

    private static LanjingApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static LanjingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
    }
}
