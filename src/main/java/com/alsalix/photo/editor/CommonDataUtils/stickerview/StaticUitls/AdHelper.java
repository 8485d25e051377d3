/*
 * Static front that forwards each banner call to the application object, so screens never hold the
 * banner themselves. Every method casts the application context to MyApplication, which only works
 * when that is the app's application class.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.view.View;

import com.alsalix.photo.editor.Activity.MyApplication;

/**
 * Hands the screens' banner calls on to the one banner MyApplication keeps for the process.
 */
public class AdHelper {

    private static MyApplication app(Context context) {
        // Any context works, screen or application, since only its application context is used.
        return (MyApplication) context.getApplicationContext();
    }

    public static View getAdView(Context context) {
        return app(context).getAdView(context);
    }

    public static void requestAd(Context context) {
        app(context).loadAd(context);
    }

    public static boolean isAdInitialized(Context context) {
        return app(context).hasAdView();
    }

    public static boolean isAdReady(Context context) {
        return app(context).isAdLoading();
    }

    public static void pauseAd(Context context) {
        app(context).pauseAd();
    }

    public static void resumeAd(Context context) {
        app(context).resumeAd();
    }

    public static void destroyAd(Context context) {
        app(context).destroyAd(context);
    }

    /**
     * Called when the launcher screen goes away: the shared banner is destroyed with it.
     */
    public static void release(Context context) {
        destroyAd(context);
    }
}
