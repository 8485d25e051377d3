package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.view.View;

import com.alsalix.photo.editor.Activity.MyApplication;

/**
 * Hands the screens' banner calls on to the one banner MyApplication keeps for the process.
 */
public class AdHelper {

    private static MyApplication app(Context context) {
        Context application = context.getApplicationContext();
        return application instanceof MyApplication ? (MyApplication) application : null;
    }

    public static View getAdView(Context context) {
        MyApplication app = app(context);
        return app == null ? null : app.getAdView(context);
    }

    public static void requestAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.loadAd(context);
        }
    }

    public static boolean isAdInitialized(Context context) {
        MyApplication app = app(context);
        return app != null && app.hasAdView();
    }

    public static boolean isAdReady(Context context) {
        MyApplication app = app(context);
        return app != null && app.isAdLoading();
    }

    public static void pauseAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.pauseAd();
        }
    }

    public static void resumeAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.resumeAd();
        }
    }

    public static void destroyAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.destroyAd(context);
        }
    }

    /**
     * Called when the launcher screen goes away: the shared banner is destroyed with it.
     */
    public static void release(Context context) {
        destroyAd(context);
    }
}
