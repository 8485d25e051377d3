/*
 * Fixed numbers and string keys shared by several screens, so both sides of a request or a
 * preference read use the same value.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes and preference keys shared by the screens. The request codes go through the
 * support library's permission and activity-result calls, so they stay below 65536, and they
 * differ from the literal codes SplashActivity and MagicActivity handle (9824, 191, 292, 111,
 * 333, 444, 393, 555).
 */
public class AppConstants {
    /**
     * Consecutive codes, so each result can be matched to its request by code alone.
     */
    public static final int STORAGE_PERMISSIONS = 1001;
    public static final int REQUEST_IDEAS = 1002;
    public static final int REQUEST_MY_WORKS = 1003;
    public static final int REQUEST_GALLERY = 1004;
    public static final int REQUEST_CAMERA = 1005;
    public static final int REQUEST_RATE = 1006;

    public static final String IS_SERVICE_AVAILABLE = "is_service_available";
    public static final String IS_UPDATE_AVAILABLE = "is_update_available";
}
