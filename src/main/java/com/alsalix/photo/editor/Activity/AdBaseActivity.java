/*
 * Places a banner ad into a LinearLayout container, shows interstitial ads around screen changes,
 * and checks and requests the external-storage permissions for the activities that extend it.
 * initBannerAd finds the container and, when the ad settings allow, posts showAdRunnable on the
 * shared handler. That calls refreshAd, which either loads a Google or Facebook banner directly
 * when the reload_ad_view preference is set, or polls AdHelper every 1.5 seconds until its ad is
 * ready and then adds that view. Interstitials come from two instances: a static shared one that
 * startActivityWithAd preloads and shows before navigating, and a per-activity one that
 * showInterstitial loads and shows behind a progress dialog. The handler runnables, the banner
 * views and the adLoaded flag are shared state that releaseAds, hideAdView and onDestroy clear.
 */
package com.alsalix.photo.editor.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AdHelper;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.progressview.ColorProgressView;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.toast.PermissionHelper;

public class AdBaseActivity extends AppCompatActivity {
    /**
     * Tag used by most LogUtils calls here; it is public, so a subclass can replace it.
     */
    public String logTag = "LocalBaseActivity";
    /**
     * Layout that hosts the current banner view. initBannerAd or a banner loader looks it up only
     * while it is still null, so whichever lookup runs first decides which view is used.
     */
    protected LinearLayout adContainer;
    /**
     * Per-activity interstitial that loadInterstitial creates and shows. It is separate from the
     * static sharedInterstitialAd that startActivityWithAd uses.
     */
    protected InterstitialAd interstitialAd;
    public PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Created on the first showProgressView(true) and reused after that.
     */
    ColorProgressView progressView;
    /**
     * Handler created with the activity. It runs showAdRunnable, refreshAdRunnable and
     * rotateAdRunnable, and each teardown path removes all three before it touches the views.
     */
    public Handler handler = new Handler();
    private AdView admobBannerView;
    private com.facebook.ads.AdView facebookBannerView;
    private ProgressDialog progressDialog;
    /**
     * Each banner loader sets this from its isRetry argument, and the banner listeners read it. It
     * is cleared before the fallback load starts, so a failed fallback does not switch back to the
     * first network.
     */
    private boolean retryOnFail = false;
    /**
     * Shared by every Google banner that loadGoogleBannerAd creates. It records load state in
     * adLoaded and, on failure, destroys and drops the failed view.
     */
    private AdListener admobListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;
                if (admobBannerView != null) {
                    admobBannerView.destroy();
                    admobBannerView = null;
                }
                LogUtils.log("LocalBaseActivity", "isRetry: " + retryOnFail);
                // On a retry load this falls back to a Facebook banner.
                // loadFacebookBannerAd(false) leaves retryOnFail false, so the fallback happens at
                // most once.
                if (retryOnFail) {
                    retryOnFail = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
    /**
     * Counterpart of admobListener for Facebook banners. A successful load sets adLoaded, and an
     * error destroys the view and, on a retry load, falls back once to a Google banner.
     */
    com.facebook.ads.AdListener facebookListener = new com.facebook.ads.AdListener() {

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                adLoaded = false;
                if (facebookBannerView != null) {
                    facebookBannerView.destroy();
                    facebookBannerView = null;
                }
                if (retryOnFail) {
                    retryOnFail = false;
                    // The fallback passes isRetry false, so this Google banner is requested at
                    // SMART_BANNER size and does not fall back again if it fails.
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };
    /**
     * Posted 1.5 s after initBannerAd. It checks the network again when it runs, because the
     * connection can change during the delay.
     */
    protected Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getAdContext())) {
                refreshAd();
            }
        }
    };
    /**
     * refreshAd reposts this every 1.5 s while AdHelper's ad is not ready. refreshAd checks the
     * network itself, so this runnable does not.
     */
    protected Runnable refreshAdRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };
    /**
     * True once the current banner reports a load or AdHelper's ad has been added. rotateAd acts
     * only while it is true, and every loader resets it to false before it sends a request.
     */
    protected boolean adLoaded = false;
    /**
     * Static, so an instance preloaded in one activity can be shown by startActivityWithAd in
     * another. Each call to preloadGoogleInterstitialAd replaces it.
     */
    private static InterstitialAd sharedInterstitialAd;
    /**
     * Toggle that rotateAdRunnable reads to alternate between hiding and showing the container.
     * rotateAd sets it to false before posting.
     */
    protected boolean adVisible = true;
    /**
     * Copied from the rotate_data preference by initBannerAd and by rotateAd.
     */
    protected boolean rotateEnabled = false;
    /**
     * With rotateEnabled set, this only makes the container visible. Otherwise it toggles: while
     * adVisible is false it hides the container, sets adVisible true and posts itself again for 3
     * s later. On that second run adVisible is true, so it shows the container and stops. Example:
     * rotateAd sets adVisible false and posts this, so the banner disappears for 3 seconds and
     * then returns.
     */
    protected Runnable rotateAdRunnable = new Runnable() {
        @Override
        public void run() {

            if (rotateEnabled) {
                adVisible = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (!adVisible) {
                    adVisible = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    handler.postDelayed(rotateAdRunnable, 3 * 1000);
                } else {
                    adVisible = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Load google ad mob banner ad
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        // State is reset first, so rotateAd sees no loaded ad until admobListener reports one.
        // isRetry also picks the ad size and whether a failure falls back to Facebook.
        LogUtils.log(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        retryOnFail = isRetry;
        // The container is looked up by the fixed R.id.adLayout only when initBannerAd has not set
        // it already.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // A software layer is used on API 21 exactly, or on any model whose name contains
                // nexus. A failure here is only logged, and the load still goes ahead.
                boolean lollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipop || nexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // Each call creates a new AdView and stores it in the field. The container's previous
        // child is removed further down.
        admobBannerView = new AdView(getAdContext());
        admobBannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // Retry loads use the fixed BANNER size, and first loads use SMART_BANNER.
        if (isRetry) {
            admobBannerView.setAdSize(AdSize.BANNER);
        } else {
            admobBannerView.setAdSize(AdSize.SMART_BANNER);
        }
        admobBannerView.setAdListener(admobListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerView.loadAd(adRequest);
        // The view is added before its load finishes. The container is made visible even if an
        // earlier release or rotation set it to GONE.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(admobBannerView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows or dismisses the loading dialog
     *
     * @param show True if progress need to show
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                try {
                    // The dialog appears only while the show_progress preference is true.
                    // Otherwise a show request does nothing, and a later dismiss finds no dialog.
                    if (AppUtils.getBoolean(getAdContext(), "show_progress", false)) {
                        // Created once and reused for later shows until a dismiss sets it back to
                        // null.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(AppUtils.getActivityContext(getAdContext()));
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);
                            // The dialog cannot be cancelled while rotate_data is set, so the Back
                            // key does not close it in that mode.
                            if (AppUtils.getBoolean(getAdContext(), "rotate_data", false)) {
                                progressDialog.setCancelable(false);
                            } else {
                                progressDialog.setCancelable(true);
                            }
                        }
                        progressDialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Setting the field to null means the next show builds a new dialog, which
                        // reads the current preference values again.
                        progressDialog = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads the shared interstitial ad
     */
    private void preloadGoogleInterstitialAd() {
        LogUtils.log(logTag, "preloadGoogleInterstitialAd  Call");
        // Replaces the static shared instance outright and drops any earlier one, loaded or not.
        // startActivityWithAd checks isLoaded and isLoading before calling this when it wants to
        // keep an existing ad.
        sharedInterstitialAd = new InterstitialAd(getAdContext());
        sharedInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // This listener only logs. startActivityWithAd attaches its own listener when it shows the
        // ad.
        sharedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    LogUtils.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception ignored) {
                    LogUtils.logException(ignored);
                }
            }
        });
        LogUtils.log(logTag, "preloadGoogleInterstitialAd  New Request");
        AdRequest adRequest;
        // The request registers the three test devices from ShareUtils.
        adRequest = new AdRequest.Builder()
                .addTestDevice(ShareUtils.firstTestDevice)
                .addTestDevice(ShareUtils.secondTestDevice)
                .addTestDevice(ShareUtils.thirdTestDevice)
                .build();
        sharedInterstitialAd.loadAd(adRequest);

    }

    /**
     * For start another activity with ad
     *
     * @param from        from activity
     * @param intent      intent of next activity
     * @param requestCode pass request code
     */
    public void startActivityWithAd(Activity from, Intent intent, int requestCode) {
        // Decides whether the next activity starts at once or after the shared interstitial
        // closes. Each path that navigates calls startActivityForResult on from, and a null intent
        // skips navigation without an error.
        try {
            // With show_progress set, this method navigates at once and does not touch any ad.
            if (AppUtils.getBoolean(getAdContext(), "show_progress", false)) {
                if (intent != null) {
                    from.startActivityForResult(intent, requestCode);
                }
            } else {
                // If ads are disabled, removed, bought off by a premium user, or the device is
                // offline, navigation happens immediately.
                if (AppUtils.isAdEnabled(getAdContext())) {
                    if (AppUtils.isAdsRemoved((Context) getAdContext()) || AppUtils.isPremiumUser(getAdContext())
                            || !AppUtils.isNetworkAvailable(getAdContext())) {
                        if (intent != null) {
                            from.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        // direct_position defaults to 5. A stored 0 means interstitials are shown
                        // through showInterstitialIfNeeded instead, so this method navigates
                        // immediately.
                        boolean isShowOnDirectPosition = AppUtils.getInt(getAdContext(), "direct_position", 5) == 0;
                        if (isShowOnDirectPosition) {
                            if (intent != null) {
                                from.startActivityForResult(intent, requestCode);
                            }

                        } else {
                            // The counter goes up on every eligible navigation before
                            // canShowInterstitial is asked. It is reset only when an ad is
                            // actually shown.
                            AppUtils.incrementInterstitialCount(getAdContext());
                            if (AppUtils.canShowInterstitial(getAdContext())) {
                                if (sharedInterstitialAd != null && sharedInterstitialAd.isLoaded()) {
                                    LogUtils.log(logTag, "interstitialAd Already Loaded");
                                    AppUtils.resetInterstitialCount(getAdContext());
                                    sharedInterstitialAd.show();
                                    // The next activity is started from this listener's onAdClosed
                                    // callback, not here, so navigation waits on the ad. The same
                                    // callback preloads a replacement shared ad. This listener
                                    // replaces the one set during preload.
                                    sharedInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            preloadGoogleInterstitialAd();
                                            if (intent != null) {
                                                from.startActivityForResult(intent, requestCode);
                                            }

                                        }
                                    });
                                } else if (intent != null) {
                                    // No ad ready to show, so go on without it
                                    from.startActivityForResult(intent, requestCode);
                                }
                            } else {
                                // Preload the ad for next time and start the next activity
                                if (sharedInterstitialAd != null) {
                                    // Preloads only when there is no shared ad or when it is
                                    // neither loaded nor loading; an instance that is either stays.
                                    if (!sharedInterstitialAd.isLoaded() && !sharedInterstitialAd.isLoading()) {
                                        preloadGoogleInterstitialAd();
                                    }
                                } else {
                                    // No shared ad exists yet, for example on the first navigation
                                    // in the process, so a preload is started.
                                    preloadGoogleInterstitialAd();
                                }

                                // Navigation does not wait for the preload to finish.
                                if (intent != null) {
                                    from.startActivityForResult(intent, requestCode);
                                }
                            }
                        }
                    }
                } else {
                    if (intent != null) {
                        from.startActivityForResult(intent, requestCode);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by startActivityForResult, is only logged. In
            // that case the caller gets neither navigation nor an error.
            LogUtils.logException(e);
        }
    }

    /**
     * Load facebook banner ad
     */
    public void loadFacebookBannerAd(boolean isRetry) {

        LogUtils.log(logTag, "loadFacebookBannerAdd Call");
        // State is reset as in loadGoogleBannerAd. isRetry here only controls whether an error
        // falls back to Google.
        adLoaded = false;
        retryOnFail = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean lollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipop || nexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        LogUtils.log("LocalBaseActivity", "isRetry: " + isRetry);
        // The old Facebook view is destroyed before the field is replaced, so only one Facebook
        // banner from this activity stays alive.
        if (facebookBannerView != null) {
            facebookBannerView.destroy();
        }
        if (isRetry) {
            facebookBannerView = new com.facebook.ads.AdView(getAdContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerView = new com.facebook.ads.AdView(getAdContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        // All Facebook banners share facebookListener, which reads the retryOnFail value set
        // above.
        facebookBannerView.setAdListener(facebookListener);
        facebookBannerView.loadAd();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setRotateEnabled(boolean isRotate) {
        rotateEnabled = isRotate;
    }

    /**
     * Init ad according to xml layout id
     *
     * @param layoutId id of the ad container in the layout
     */
    public void initBannerAd(int layoutId) {
        // Call this after setContentView so findViewById can locate the container. The rotate_data
        // preference is read before anything else.
        setRotateEnabled(AppUtils.getBoolean(getAdContext(), "rotate_data", false));
        // layoutId is used only while no container is known. Once one is found, later calls keep
        // it.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(layoutId);
            try {
                // Here the software layer is used on API 21 and above, or on any nexus model.
                boolean lollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipopOrLater || nexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        try {
            // Ad-free states release everything. Otherwise the first load is delayed 1.5 s through
            // showAdRunnable, and any pending post is removed first so that repeated calls
            // schedule only one.
            if (AppUtils.isAdEnabled(getAdContext())) {
                if (AppUtils.isAdsRemoved((Context) getAdContext()) || AppUtils.isPremiumUser(getAdContext())
                        || !AppUtils.isNetworkAvailable(getAdContext())) {
                    releaseAds();
                } else {
                    handler.removeCallbacks(showAdRunnable);
                    handler.postDelayed(showAdRunnable, 1500);
                }
            } else {
                releaseAds();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Ad view visibility functions
     *
     * @param isGone True if ad container is gone instead of hide
     */
    public void hideAdView(boolean isGone) {
        try {
            // Pending show, refresh and rotation work is stopped first, so none of it shows the
            // container again after it is hidden.
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // With reload_ad_view set, the container and its banner are left as they are; only the
            // pending runnables are cancelled.
            if (!AppUtils.getBoolean(getAdContext(), "reload_ad_view", false)) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    // GONE frees the container's layout space. INVISIBLE keeps that space, so the
                    // surrounding layout does not shift.
                    if (isGone) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Check that permission granted or not
     *
     * @return true if both storage permissions are granted
     */
    public boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking. READ is checked only after WRITE passes, and either denial gives false.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            int result = ContextCompat.checkSelfPermission(getAdContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            } else {
                result = ContextCompat.checkSelfPermission(getAdContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
        }

        return isGranted;
    }

    /**
     * Request for storage permission
     *
     * @param permissionCode request code passed to the permission request
     */
    @TargetApi(16)
    public void requestStoragePermission(int permissionCode) {
        // Defaults to true, so the first call that reaches the last branch asks for both
        // permissions together.
        boolean firstTimePermission = AppUtils.getBoolean(getAdContext(), "firstTimePermission", true);
        // The rationale for WRITE is checked first, then for READ. Each match requests only that
        // single permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getAdContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getAdContext(), new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, permissionCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getAdContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getAdContext(), new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            }, permissionCode);
        } else {
            // This branch runs when the platform reports no rationale for either permission. On
            // the first run it stores the flag and asks for both. Later runs assume asking again
            // would not help and open the settings dialog from PermissionHelper instead.
            if (firstTimePermission) {
                AppUtils.putPreference(getAdContext(), "firstTimePermission", false);
                ActivityCompat.requestPermissions(getAdContext(), new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                }, permissionCode);
            } else {
                permissionHelper.showPermissionSettingsDialog(getAdContext());
            }
        }
    }

    /**
     * Shows or hides the progress view
     *
     * @param isShow True if the progress view needs to show
     */
    public void showProgressView(boolean isShow) {
        try {
            if (isShow) {
                try {
                    // Created once per activity and reused.
                    if (progressView == null) {
                        progressView = new ColorProgressView(getAdContext());
                    }
                    // The color comes from the APP_COLOR_THEME preference and defaults to #424242.
                    // A stored value that cannot be parsed makes parseColor throw; the exception
                    // is only logged, and the view does not run.
                    int colorPR = Color.parseColor((AppUtils.getStringPreference(getAdContext(), "APP_COLOR_THEME", "#424242")));
                    progressView.setColor(colorPR);
                    progressView.run();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    if (progressView != null) {
                        progressView.stop();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns this activity. Every ad, preference and permission call goes through it, so a
     * subclass that overrides it changes the context for all of them.
     */
    public FragmentActivity getAdContext() {
        return this;
    }

    protected void loadAd() {
        // Does nothing while offline or before a container exists.
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            if (adContainer != null) {
                try {
                    boolean reloadAdView = AppUtils.getBoolean(getAdContext(), "reload_ad_view", false);
                    // With reload_ad_view set, a banner is loaded only when there is no Google
                    // view or the last load did not succeed. A network value of 2 picks Facebook,
                    // and any other value picks Google. Both are retry loads that fall back to the
                    // other network on failure.
                    if (reloadAdView) {
                        if (admobBannerView == null || !adLoaded) {
                            if (AppUtils.getBannerAdNetwork(getApplicationContext()) == 1) {
                                loadGoogleBannerAd(true);
                            } else if (AppUtils.getBannerAdNetwork(getApplicationContext()) == 2) {
                                loadFacebookBannerAd(true);

                            } else {
                                loadGoogleBannerAd(true);
                            }
                        }
                    } else {
                        // Otherwise the view built by AdHelper replaces the container's children,
                        // and the container is made visible.
                        LogUtils.log(logTag, "AddUtils.getAdView Call");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(AdHelper.getAdView(getAdContext()));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

    }

    protected void refreshAd() {

        if (AppUtils.isNetworkAvailable(getAdContext())) {
            // Any pending refresh is removed first, so only one polling chain runs at a time.
            handler.removeCallbacks(refreshAdRunnable);
            boolean reloadAdView = AppUtils.getBoolean(getAdContext(), "reload_ad_view", false);
            if (reloadAdView) {
                loadAd();
            } else {
                // When AdHelper's ad is ready, it is added, adLoaded is set, and a rotation is
                // scheduled for 3 s later. That rotation runs with whatever value adVisible holds
                // at the time.
                if (AdHelper.isAdReady(getAdContext())) {
                    loadAd();
                    adLoaded = true;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.postDelayed(rotateAdRunnable, 3 * 1000);

                } else {
                    // When the ad is not ready, the empty container is hidden, AdHelper is asked
                    // for an ad, and the check runs again in 1.5 s. This repeats until the ad is
                    // ready, the network drops, or a release removes the callback.
                    adLoaded = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    AdHelper.requestAd(getAdContext());
                    handler.postDelayed(refreshAdRunnable, 1500);
                }
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // Pending runnables are removed before the banners are destroyed, so none of them runs
            // against a destroyed view after the activity ends.
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);

            if (admobBannerView != null) {
                admobBannerView.destroy();
                admobBannerView = null;
            }

            // The Facebook banner is destroyed here, before a new one replaces it, and in its
            // onError callback; releaseAds leaves it in place.
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            // Dismisses the dialog so it does not outlive the activity's window.
            showProgressDialog(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // AdHelper's ad is paused only when it is both initialized and ready. The Google
            // banner is paused whenever it exists.
            if (AdHelper.isAdInitialized(getAdContext())) {

                if (AdHelper.isAdReady(getAdContext())) {
                    AdHelper.pauseAd(getAdContext());
                }
            }
            if (admobBannerView != null) {
                admobBannerView.pause();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Here super runs first, the reverse of the order in onPause, so the ads resume after the
        // activity itself.
        super.onResume();
        try {
            if (AdHelper.isAdInitialized(getAdContext())) {

                if (AdHelper.isAdReady(getAdContext())) {
                    AdHelper.resumeAd(getAdContext());
                }
            }
            if (admobBannerView != null) {
                admobBannerView.resume();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Rotate ad view
     */
    public void rotateAd() {
        try {
            LogUtils.log(logTag, "rotateAd Call");
            // Acts only when there is a container and a loaded banner. Every such call increases
            // the rotate counter, and canRotateAd decides whether this call starts a rotation.
            if (adContainer != null && adLoaded) {
                LogUtils.log(logTag, "rotateAd Call with add loaded");
                AppUtils.incrementRotateCount(getAdContext());
                if (AppUtils.canRotateAd(getAdContext())) {
                    setRotateEnabled(AppUtils.getBoolean(getAdContext(), "rotate_data", false));
                    LogUtils.log(logTag, "canShowRotateAd Now");
                    // adVisible false means the posted run hides the container for 3 s when
                    // rotation is off. With rotate_data set, the run only makes the container
                    // visible.
                    adVisible = false;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.post(rotateAdRunnable);
                }

            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Release ads
     */

    public void releaseAds() {
        try {
            // Cancels all pending ad work, empties and collapses the container, destroys
            // AdHelper's ad when it is ready, destroys the Google banner, and clears adLoaded.
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            try {
                if (AdHelper.isAdInitialized(getAdContext())) {

                    if (AdHelper.isAdReady(getAdContext())) {
                        AdHelper.destroyAd(getAdContext());
                    }
                }
                adLoaded = false;
                if (admobBannerView != null) {
                    admobBannerView.destroy();
                    admobBannerView = null;
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    ////////////////////////////////////////  Interstitial Ad Code  ///////////////////////////////////

    /**
     * Shows the interstitial ad when the settings allow it
     */
    public void showInterstitialIfNeeded() {
        // With show_progress set, this passes straight to showInterstitial, which applies its own
        // ad checks. Otherwise an ad is shown only when direct_position is 0; any other value
        // leaves interstitials to startActivityWithAd.
        if (AppUtils.getBoolean(getAdContext(), "show_progress", false)) {
            showInterstitial();
        } else {
            if (AppUtils.isAdEnabled(getAdContext())) {
                // If ads are removed or the user is premium, nothing is shown.
                if (AppUtils.isAdsRemoved((Context) getAdContext()) || AppUtils.isPremiumUser(getAdContext())) {
                } else {
                    if (AppUtils.isNetworkAvailable(getAdContext())) {
                        boolean isShowOnDirectPosition = AppUtils.getInt(getAdContext(), "direct_position", 5) == 0;
                        if (isShowOnDirectPosition) {
                            showInterstitial();
                        }
                    }
                }
            }
        }
    }

    /**
     * Preloads the interstitial ad when the settings allow it
     */
    public void preloadInterstitialIfNeeded() {

        // Preloads only in the non-direct mode, where show_progress is off and direct_position is
        // not 0; that is the mode in which startActivityWithAd shows the shared ad. The preload
        // replaces any existing shared instance.
        if (AppUtils.getBoolean(getAdContext(), "show_progress", false)) {
        } else {
            if (AppUtils.isAdEnabled(getAdContext())) {
                if (AppUtils.isAdsRemoved((Context) getAdContext()) || AppUtils.isPremiumUser(getAdContext())) {

                } else {
                    if (AppUtils.isNetworkAvailable(getAdContext())) {
                        boolean isShowOnDirectPosition = AppUtils.getInt(getAdContext(), "direct_position", 5) == 0;
                        if (isShowOnDirectPosition) {

                        } else {
                            preloadGoogleInterstitialAd();
                        }
                    }
                }
            }

        }
    }

    /**
     * Show interstitial function
     */
    public void showInterstitial() {
        try {
            if (AppUtils.isAdEnabled(getAdContext())) {
                if (AppUtils.isAdsRemoved((Context) getAdContext()) || AppUtils.isPremiumUser(getAdContext())) {

                } else {
                    if (AppUtils.isNetworkAvailable(getAdContext())) {
                        // Each call made while online records the action and increases the action
                        // count. canShowActionInterstitial then decides whether this call shows an
                        // ad.
                        AppUtils.recordAction(getAdContext());
                        AppUtils.incrementActionCount(getAdContext());
                        if (AppUtils.canShowActionInterstitial(getAdContext())) {
                            showInterstitialSafe();
                        }
                    }
                }

            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Wraps loadInterstitial so that any exception it throws is only logged.
     */
    protected void showInterstitialSafe() {

        try {
            loadInterstitial();

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows the loaded interstitial ad, or loads one and shows it once loaded
     */
    protected void loadInterstitial() {
        // Reuses this activity's own interstitial when it is loaded. Otherwise a new instance
        // replaces it, and the progress dialog stays up until one of the listener callbacks
        // dismisses it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            LogUtils.log(logTag, "interstitialAd Loaded");
            interstitialAd.show();
        } else {
            LogUtils.log(logTag, "interstitialAd Load");
            // The dialog appears only if show_progress is set, as enforced in showProgressDialog.
            showProgressDialog(true);
            // The new instance is built with this activity as its context and uses the same test
            // devices as the shared preload.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(ShareUtils.firstTestDevice).addTestDevice(ShareUtils.secondTestDevice).addTestDevice(ShareUtils.thirdTestDevice).build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // Whether the ad opens, fails or loads, the callback dismisses the dialog, so
                    // the dialog does not stay up after the request has an outcome.
                    super.onAdOpened();
                    try {
                        showProgressDialog(false);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        showProgressDialog(false);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        showProgressDialog(false);
                        // The ad is shown from this callback only if it is still loaded.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        }

    }

}
