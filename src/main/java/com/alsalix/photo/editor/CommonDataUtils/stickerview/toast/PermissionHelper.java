/*
 * Shows toasts and AlertDialogs from any thread by routing each one through onUiThread, which runs
 * the work at once on the main thread and otherwise posts it to a main-looper Handler. The dialog
 * methods only build an AlertDialog.Builder and pass it to show. show checks the screen again when
 * the work really runs, and it logs a failure instead of throwing. The buttons lead to the app's
 * settings page or its store page, or close the calling activity.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.toast;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;

/**
 * User messages: toasts, titled messages, server notices and the way to the app's permission
 * settings. Every call may come from any thread; the work runs on the main thread.
 */
public class PermissionHelper {
    /** Server notice types (UpdateResponse.notice.type). */
    private static final int NOTICE_UPDATE = 2;

    /**
     * Bound to the main looper when the object is made, so posts from any thread run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void onUiThread(Runnable runnable) {
        // On the main thread the work runs at once, keeping order with the caller's own UI work; a
        // post would put it off to a later turn of the loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Shows the dialog on the main thread, unless its screen is closing. */
    private void show(final Context context, final AlertDialog.Builder builder) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check runs when the work runs, not when it was queued, because the
                    // activity may have started finishing in between; non-activity contexts are
                    // shown without the check.
                    if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                        builder.show();
                    }
                } catch (Exception e) {
                    // Showing a dialog on a window that is gone throws, for example
                    // WindowManager.BadTokenException; the error is logged instead of stopping the
                    // app.
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Tells the user that storage permission is needed and leads to the app's settings page.
     */
    public void showPermissionSettingsDialog(final Context context) {
        show(context, new AlertDialog.Builder(context)
                .setTitle(R.string.permission_needed_title)
                .setMessage(R.string.permission_needed_message)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own page in the system settings, where the user can
                        // grant the permission.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * A short toast.
     */
    public void showMessage(final Context context, final String message) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The application context lets the toast outlive the screen that asked for it.
                    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * A message with a title and an OK button.
     */
    public void showMessage(Context context, String title, String message) {
        show(context, new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * A notice from the update server. An update notice (type 2) offers the app's store page.
     */
    public void showNotice(final Context context, int type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // Any other type, 1 included, gets only an OK button.
        if (type == NOTICE_UPDATE) {
            builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The market scheme needs a store app; without one the exception is logged
                        // and nothing opens.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }).setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        show(context, builder);
    }

    /**
     * An alert with an OK button; finishOnOk closes the screen when OK is pressed.
     */
    public void showAlert(final Context context, String message, boolean cancelable, final boolean finishOnOk) {
        show(context, new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without an activity context nothing is closed; the dialog is only
                        // dismissed.
                        if (finishOnOk && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }));
    }
}
