/*
 * Drives a launch screen that sizes image buttons to the display, loads Facebook and AdMob ads,
 * and fetches a list of apps into a horizontal RecyclerView. Every tap goes through onClick, which
 * writes a shared counter preference and then opens a dialog, a popup menu or another activity.
 * Actions that need storage check the permission first; if it is missing they request it under
 * their own code, and onRequestPermissionsResult repeats the action for that code once the
 * permission holds. A photo goes from the camera or gallery into photoFile in onActivityResult,
 * then to handleCapturedPhoto and startEditPhoto, and the editor's result decides whether the
 * screen finishes. photoFile, the Facebook interstitial and the request queue are shared across
 * these callbacks, and onDestroy releases what is still held.
 */
package com.alsalix.photo.editor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AdHelper;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ExitTimer;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.alsalix.photo.editor.Idea.AppInfo;
import com.alsalix.photo.editor.Idea.ideaGrid;
import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.adapter.IdeaAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AdBaseActivity implements View.OnClickListener {
    /**
     * Holds the most recent Facebook interstitial. loadFacebookInterstitial and the ideas tap in
     * onClick each replace it, and onDestroy destroys whichever one is left.
     */
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Filled by layoutViews from the default display and used there to size and place the buttons.
     */
    int screenWidth, screenHeight;
    RecyclerView recyclerView;
    ImageView imgWhatsDp, imgSavedPhoto, imgStart, imgMenu, img_save_photo, img_ideas, img_rate_us, menu_logo, img_lets_start, img_more_app;
    ImageLoader imageLoader;
    /**
     * Set by launchCamera before the camera starts, and overwritten in onActivityResult by the
     * gallery path or by the camera fallback. handleCapturedPhoto reads it, so it carries the
     * chosen image from the launch to the result.
     */
    File photoFile;
    /**
     * Set true by startEditPhoto just before the editor is launched.
     */
    boolean isCropping = false;
    /**
     * onActivityResult posts this for request code 111 with a 2000 ms delay, and onDestroy removes
     * it. It preloads an interstitial only when a network is available.
     */
    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getAdContext())) {
                preloadInterstitialIfNeeded();
            }

        }
    };
    /**
     * Set to this in onCreate before loadNativeAds and loadIdeas run, because both pass it as
     * their Context.
     */
    private Activity activity;
    /**
     * Rebuilt empty by each loadIdeas call and then filled by its response. The adapter and the
     * item click both index into this same list, so their positions line up.
     */
    private ArrayList<AppInfo> ideaList;
    private InterstitialAd adMobInterstitial;
    private TextView advertisingText;
    private NativeAdsManager adsManager;

    private NativeAdScrollView nativeAdView;
    private RequestQueue requestQueue;

    /**
     * Records whether the launch came from a notification. The extra "notify_open" stores 1, any
     * other set of extras stores 0, and an intent with no extras leaves the preference unchanged.
     */
    private void handleNotificationIntent() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("notify_open")) {
                    AppUtils.putIntPreference(getAdContext(), "notification_open", 1);
                } else AppUtils.putIntPreference(getAdContext(), "notification_open", 0);
            }
        }
    }

    /**
     * The first seven buttons get this activity as their click listener. img_more_app, img_rate_us
     * and menu_logo are only looked up, so layoutViews can size them. This must run before
     * layoutViews, which uses every one of these fields.
     */
    private void bindViews() {
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);
        img_lets_start = (ImageView) findViewById(R.id.img_lets_start);
        img_lets_start.setOnClickListener(this);
        imgStart = (ImageView) findViewById(R.id.imgStart);
        imgStart.setOnClickListener(this);
        imgWhatsDp = (ImageView) findViewById(R.id.imgWhatsDp);
        imgWhatsDp.setOnClickListener(this);
        imgSavedPhoto = (ImageView) findViewById(R.id.imgSavedPhoto);
        imgSavedPhoto.setOnClickListener(this);
        img_ideas = (ImageView) findViewById(R.id.img_ideas);
        img_ideas.setOnClickListener(this);
        img_save_photo = (ImageView) findViewById(R.id.img_save_photo);
        img_save_photo.setOnClickListener(this);
        img_more_app = (ImageView) findViewById(R.id.img_more_app);
        img_rate_us=(ImageView) findViewById(R.id.img_rate_us);
        menu_logo=(ImageView)findViewById(R.id.menu_logo);
    }

    /**
     * Sizes and places views as percentages of the display, multiplying before dividing to keep
     * integer precision. Both x and y offsets come from screenWidth; only the heights use
     * screenHeight. On a 1080 x 1920 display, menu_logo becomes 216 x 384 and sits at x = y = 324.
     */
    private void layoutViews() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        RelativeLayout.LayoutParams main_lay = new RelativeLayout.LayoutParams((screenWidth * 20) / 100, (screenHeight * 20) / 100);
        menu_logo.setLayoutParams(main_lay);
        menu_logo.setX(screenWidth*30/100);
        menu_logo.setY(screenWidth*30/100);

        // startParams is one object shared by img_lets_start and img_ideas, so both get the same
        // size: 108 x 134 on a 1080 x 1920 display, since 1920 * 7 / 100 truncates 134.4 to 134.
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams((screenWidth * 10) / 100, (screenHeight * 7) / 100);
        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 6) / 100);
        RelativeLayout.LayoutParams rateParams = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 8) / 100);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 7) / 100);



        img_lets_start.setLayoutParams(startParams);
        img_ideas.setLayoutParams(startParams);
        img_save_photo.setLayoutParams(saveParams);
        img_more_app.setLayoutParams(moreParams);
        img_rate_us.setLayoutParams(rateParams);

        // On a 1080-wide display, img_rate_us lands at (302, 1155) and img_more_app at (648,
        // 1166). The y values exceed the width because the y factors go above 100 percent.
        img_rate_us.setX(screenWidth*28/100);
        img_rate_us.setY(screenWidth*107/100);
        img_save_photo.setX(screenWidth*18/100);
        img_save_photo.setY(screenWidth*78/100);
        img_ideas.setX(screenWidth*71/100);
        img_ideas.setY(screenWidth*77/100);
        img_lets_start.setX(screenWidth*45/100);
        img_lets_start.setY(screenWidth*57/100);
        img_more_app.setX(screenWidth*60/100);
        img_more_app.setY(screenWidth*108/100);


    }


    /**
     * Sends a plain-text share with the app name as subject and this package's store page as text.
     * It uses startActivity, so no result comes back through onActivityResult.
     */
    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        share.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName());

        startActivity(Intent.createChooser(share,
                "Share via"));
    }

    /**
     * Started for a result, so onActivityResult hides the progress view on the way back.
     * ActivityNotFoundException is thrown when no installed app handles the market: scheme; the
     * progress view goes and a toast replaces the crash.
     */
    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivityForResult(myAppLinkToMarket, AppConstants.REQUEST_RATE);
        } catch (ActivityNotFoundException e) {
            showProgressView(false);
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getInstance returns the shared loader. Any exception is logged and leaves imageLoader unset.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds a full-screen, transparent, untitled dialog with four category rows; if the dialog
     * has no window, nothing is shown. Each row dismisses the dialog, then either requests storage
     * permission or opens ideaGrid for a result, with url_path set to that row's category.
     */
    private void showIdeaDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getAdContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(
                    R.layout.dialog_idea, null);
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            final LinearLayout llLove = (LinearLayout) view.findViewById(R.id.ll_love);
            final LinearLayout llEnglish = (LinearLayout) view.findViewById(R.id.ll_english);
            final LinearLayout llHug = (LinearLayout) view.findViewById(R.id.ll_hug);
            final LinearLayout llHindi = (LinearLayout) view.findViewById(R.id.ll_hindi);

            dialog.setContentView(view);
            dialog.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            llLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The Love and English rows also start an AdMob interstitial load, which shows
                    // itself once loaded. The Hug and Hindi rows do not.
                    loadInterstitialAd();

                    dialog.dismiss();
                    // The permission request uses REQUEST_IDEAS. A grant leads back to
                    // onIdeasClicked, which reopens this dialog instead of the row that was
                    // tapped.
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {

                            Intent i = new Intent(getAdContext(), ideaGrid.class);
                            i.putExtra("url_path", "love");
                            startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }

                }
            });
            llEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadInterstitialAd();

                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getAdContext(), ideaGrid.class);
                            i.putExtra("url_path", "English");
                            startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }

                    }

                }
            });
            llHug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getAdContext(), ideaGrid.class);
                            i.putExtra("url_path", "hug");
                            startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }

                }
            });
            llHindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getAdContext(), ideaGrid.class);
                            i.putExtra("url_path", "Hindi");
                            startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }

                    }

                }
            });

        }
    }

    /**
     * Fetches the app list with a POST request. The reply must be a JSON object whose "FontView"
     * array holds objects with name, logo, package and image. Each field is read with optString,
     * so a missing field gives the default value instead of throwing. Entries are appended in
     * array order, and then showIdeaList binds them.
     */
    private void loadIdeas(){
        ideaList = new ArrayList<>();
        StringRequest request = new StringRequest(Request.Method.POST, "https://moreapps.example/moreapps/apps.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // If the array is absent, optJSONArray returns null and the length call
                    // throws. The catch only prints, so showIdeaList is never reached and the
                    // RecyclerView keeps no adapter.
                    JSONArray jsonArray = jsonObject.optJSONArray("FontView");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ideaList.add(new AppInfo(object.optString("name"), object.optString("logo"), object.optString("package"), object.optString("image")));
                    }
                    showIdeaList();
                } catch (Exception ex) {
                    System.out.println("response --> " + ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };
        // Sets a 60-second first timeout, one retry and a backoff multiplier of 1. Volley adds the
        // timeout times the multiplier, so the retry may wait up to 120 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        // Stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(request);
    }

    /**
     * Shows the label and binds a new IdeaAdapter over ideaList. Replacing the adapter discards
     * any earlier binding.
     */
    private void showIdeaList() {
        advertisingText.setVisibility(View.VISIBLE);
        IdeaAdapter adapter = new IdeaAdapter(activity, ideaList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new IdeaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes the same ideaList the adapter was built from. The entry's
                // package name forms a store page URL, which ACTION_VIEW opens in whatever app
                // handles it.
                String pkgName = ideaList.get(position).getPackageName();
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                startActivity(i);
            }
        });
    }
    /**
     * The popup is anchored to imgMenu. Share opens the chooser, and rate opens the market app.
     * More shows the progress view before handing off to ShareUtils, and its errors are logged.
     * Returning true marks every item as handled.
     */
    private void showMoreMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(SplashActivity.this, imgMenu);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        try {
                            showProgressView(true);
                            ShareUtils.openMoreApps(getAdContext());
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                        break;
                }
                return true;
            }
        });

        popupMenu.show();

    }


    /**
     * A null or empty path shows the missing-picture message and stops. Otherwise the path goes to
     * Edit_photo as "image_uri" under request code 9824, which onActivityResult matches when the
     * editor returns.
     */
    private void startEditPhoto(String cropPath) {
        if (cropPath == null || cropPath.length() == 0) {
            permissionHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            LogUtils.log(logTag, "cropp_path::" + cropPath);
            isCropping = true;
            Intent cropperIntent = new Intent(getAdContext(), Edit_photo.class);
            cropperIntent.putExtra("image_uri", cropPath);
            startActivityForResult(cropperIntent, 9824);
        }
    }

    /**
     * Without storage permission, the request carries REQUEST_IDEAS, so a grant calls back into
     * this method and then reaches the dialog.
     */
    public void onIdeasClicked() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_IDEAS);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Each call builds a new AdMob interstitial and replaces adMobInterstitial. Its listener shows
     * the ad as soon as loading finishes, so no further call is needed to display it.
     */
    public void loadInterstitialAd() {

        adMobInterstitial = new InterstitialAd(this);

        adMobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();

        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobInterstitial.show();
            }
        });
    }

    /**
     * photoFile is created before the intent is sent so onActivityResult can find the capture by
     * path. Any exception is logged, the progress view goes and the camera is not started.
     */
    public void launchCamera() {
        try {
            showProgressView(true);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            photoFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtils.log(logTag, "SDK >= N 24");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile));
            } else {
                LogUtils.log(logTag, "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }

            // 191 is the code onActivityResult matches for camera results.
            startActivityForResult(cameraIntent, 191);
        } catch (Exception ex) {
            LogUtils.logException(ex);
            showProgressView(false);
        }
    }

    public void launchGallery() {
        try {
            showProgressView(true);
            Intent pickPhoto = new Intent();
            pickPhoto.setType("image/*");
            pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
            pickPhoto.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(pickPhoto, 292);
        } catch (Exception ex) {
            LogUtils.logException(ex);
            showProgressView(false);
        }
    }

    /**
     * Serves both camera and gallery results. It passes photoFile's absolute path on only when the
     * field is set and the file exists on disk.
     */
    public void handleCapturedPhoto() {
        if (photoFile == null || !photoFile.exists()) {
            permissionHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            String filePath = photoFile.getAbsolutePath();
            LogUtils.log(logTag, "file_path::" + filePath);
            startEditPhoto(filePath);
        }
    }

    public void loadNativeAds() {

        // Asks for up to 5 native ads.
        adsManager = new NativeAdsManager(activity, "", 5);
        adsManager.setListener(new NativeAdsManager.Listener() {
            // Load errors are ignored, so the container keeps whatever it already held.
            @Override
            public void onAdError(com.facebook.ads.AdError error) {
            }

            @Override
            public void onAdsLoaded() {

                nativeAdView = new NativeAdScrollView(activity, adsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad);
                // The container is emptied before the scroll view is added, so a second load
                // replaces the ads instead of stacking them.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }
        });

        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Uses the same full-screen transparent dialog as showIdeaDialog and applies title and text
     * typefaces. Both rows dismiss the dialog first. The gallery row goes through
     * openGalleryWithPermission. The camera row first checks for camera hardware, showing a
     * message if there is none, and then goes through openCameraWithPermission.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getAdContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(
                    R.layout.dialog_pick_photo, null);
            TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.getTitleTypeface(getAdContext()));
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            final LinearLayout ll_select_from_camera = (LinearLayout) view.findViewById(R.id.ll_select_from_camera);
            final LinearLayout ll_select_from_gallery = (LinearLayout) view.findViewById(R.id.ll_select_from_gallery);

            TextView templatecamera = (TextView) view.findViewById(R.id.tvcamera);
            templatecamera.setTypeface(AppUtils.getTextTypeface(getAdContext()));
            TextView templategallery = (TextView) view.findViewById(R.id.tvgallery);
            templategallery.setTypeface(AppUtils.getTextTypeface(getAdContext()));

            dialog.setContentView(view);
            dialog.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openGalleryWithPermission();
                }
            });
            ll_select_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!AppUtils.hasCamera(getAdContext())) {
                        permissionHelper.showMessage(getAdContext(), getString(R.string.camera_not_found));
                    } else {
                        openCameraWithPermission();
                    }
                }
            });

        }
    }

    /**
     * Purges the image caches once more than 7 days separate the stored date from today. Both
     * dates are converted from dd-MM-yyyy to yyyy-MM-dd before daysBetween compares them, so a gap
     * of 8 days clears the caches and a gap of 7 does not.
     */
    public void checkDailyUpdate() {
        String last_update = AppUtils.getStringPreference(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

        int day_different = AppUtils.daysBetween(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        LogUtils.log(logTag, "last_update:" + last_update);
        LogUtils.log(logTag, "current_update:" + current_update);
        LogUtils.log(logTag, "day_different:" + day_different);
        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    // Today's date is stored only after all three clears succeed. A failure, or a
                    // null loader, keeps the old date, so the purge is tried again on the next
                    // launch.
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    AppUtils.putStringPreference(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

    }

    /**
     * The progress view is hidden for every result before any code is matched, because the launch
     * methods show it before leaving. Camera and gallery results other than RESULT_OK do nothing
     * more, and any exception is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
        try {
            // 9824 is the editor. On RESULT_OK the screen finishes; on any other result, an
            // interstitial is shown instead.
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getAdContext().finish();

                } else showInterstitial();
            } else if (requestCode == 111) {
                // Any pending splashRunnable is removed first so only one stays queued, and then
                // it runs after 2000 ms.
                handler.removeCallbacks(splashRunnable);
                handler.postDelayed(splashRunnable, 2000);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {
                    // Normally photoFile is the file created in launchCamera. If it is missing, a
                    // URI returned by the camera app is resolved to a path as a fallback. An
                    // unresolved path leaves photoFile as it was, so handleCapturedPhoto shows the
                    // missing-picture message.
                    if (photoFile == null || !photoFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri fileUri = data.getData();
                            LogUtils.log(logTag, "fileUri Temp : " + fileUri.getPath());
                            String fileName = UriUtils.getPath(getAdContext(), fileUri);
                            if (fileName == null || fileName.length() == 0) {

                            } else {
                                photoFile = new File(fileName);
                                LogUtils.log(logTag, "fileUri : " + photoFile.getAbsolutePath());
                            }
                        }

                    }
                    handleCapturedPhoto();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // An earlier camera photo is not the picked one.
                    photoFile = null;
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        LogUtils.log(logTag, "tmp_fileUri : " + fileUri.getPath());
                        String selectedImagePath = UriUtils.getPath(getAdContext(), fileUri);
                        // An empty or null path leaves photoFile null, so handleCapturedPhoto
                        // shows the missing-picture message.
                        if (selectedImagePath == null || selectedImagePath.length() == 0) {

                        } else {
                            LogUtils.log(logTag, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            LogUtils.log(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    handleCapturedPhoto();
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Hides the progress view first. Both branches of the ExitTimer check act alike; only the
     * inactive branch also starts the timer for 3000 ms. With a network, ExitMoreApp opens and
     * this screen finishes; without one, normal back handling runs. Both paths use the same slide
     * animation.
     */
    @Override
    public void onBackPressed() {
        showProgressView(false);

        if (ExitTimer.isActive()) {
            if (AppUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(SplashActivity.this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else {
            ExitTimer.start(3000);
            if (AppUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(SplashActivity.this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Every click, including taps on advertisingText, first resets Common_Counter to 0 and runs
     * handleCommonClick. advertisingText has no case in the switch, so that is all its tap does.
     */
    @Override
    public void onClick(View v) {
        try {
            AppUtils.putIntPreference(getAdContext(), "Common_Counter", 0);
            AppUtils.handleCommonClick(getAdContext());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        switch (v.getId()) {
            case R.id.imgMenu:
                showMoreMenu(v);
                break;
            case R.id.imgStart:
            case R.id.img_lets_start:
                showPickPhotoDialog();
                break;
            case R.id.imgWhatsDp:
            case R.id.img_ideas:
                // This destroys and replaces the facebookInterstitial built before, so onDestroy
                // has only the latest one left to release. The ideas flow starts only from the
                // error override or the dismissed override, never straight from the tap.
                if (facebookInterstitial != null) {
                    facebookInterstitial.destroy();
                }
                facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "");
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        facebookInterstitial.show();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        onIdeasClicked();
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        onIdeasClicked();
                    }
                });
                facebookInterstitial.loadAd();
                break;
            // Both saved-photo buttons go through openMyWorks, which handles the storage
            // permission itself.
            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openMyWorks();
                break;
        }

    }

    /**
     * Offline, this shows a connection message and nothing else. Online, it shows the progress
     * view and hands off to ShareUtils.
     */
    public void onClickMoreApps(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getAdContext())) {
                permissionHelper.showMessage(getAdContext(), getString(R.string.connection_not_available));
            } else {
                showProgressView(true);
                ShareUtils.openMoreApps(getAdContext());
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Behind the same online check, app_open_count is set to -1 before the market opens.
     * onActivityResult hides the progress view when the market returns under REQUEST_RATE.
     */
    public void onClickRateUs(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getAdContext())) {
                permissionHelper.showMessage(getAdContext(), getString(R.string.connection_not_available));
            } else {
                AppUtils.putIntPreference(getAdContext(), "app_open_count", -1);
                showProgressView(true);
                openMarket();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Behind the same online check, the progress view is shown before the share chooser opens.
     */
    public void onClickShareApp(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getAdContext())) {
                permissionHelper.showMessage(getAdContext(), getString(R.string.connection_not_available));
            } else {
                showProgressView(true);
                shareApp();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Order matters. activity is assigned before loadNativeAds and loadIdeas, which
     * use it. recyclerView and advertisingText are bound before loadIdeas, whose response uses
     * both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        activity=this;
        // Both ad loads start right after the content view is set, and each shows its ad as soon
        // as it loads.
        loadNativeAds();
        loadFacebookInterstitial();
        handleNotificationIntent();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Produces a string such as " (1080 X 1920 Dpi-480)", including the leading space.
            String screenInfo = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";
            AppUtils.putStringPreference(getAdContext(), "screen_information", screenInfo);
            // The date is written only when none is stored, so later launches keep the first
            // value.
            String last_update = AppUtils.getStringPreference(getAdContext(), "last_user_ad_update_date", "");
            if (last_update.length() == 0) {
                AppUtils.putStringPreference(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        initImageLoader();
        bindViews();
        layoutViews();
        // Storage is prepared only if permission is already held; no request is made here.
        if (hasStoragePermission()) {
            AppUtils.prepareStorage(getAdContext(), false);
        }
        checkDailyUpdate();
        // These two preferences are rewritten on every launch.
        AppUtils.putPreference(getAdContext(), "show_progress", true);
        AppUtils.putIntPreference(getAdContext(), "direct_position", 5);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        // Setting this activity as listener sends the label's taps into onClick.
        advertisingText.setOnClickListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Without a network, no request is sent and the label stays hidden.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadIdeas();
            advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }

    }

    /**
     * The Facebook interstitial and the request queue are released outside the try, so a failure
     * while releasing ads or removing splashRunnable does not skip them. super.onDestroy runs
     * last.
     */
    @Override
    public void onDestroy() {
        try {

            AdHelper.release(getAdContext());

            handler.removeCallbacks(splashRunnable);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Each code re-checks hasStoragePermission instead of reading grantResults, and on success
     * repeats the action that asked. If permission is still missing, nothing happens.
     * REQUEST_IDEAS reopens the category dialog through onIdeasClicked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == AppConstants.REQUEST_MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == AppConstants.REQUEST_GALLERY) {
            if (hasStoragePermission()) {
                openGalleryWithPermission();
            }
        } else if (requestCode == AppConstants.REQUEST_CAMERA) {
            if (hasStoragePermission()) {
                openCameraWithPermission();
            }
        } else if (requestCode == AppConstants.REQUEST_IDEAS) {
            if (hasStoragePermission()) {
                onIdeasClicked();
            }
        }
    }

    /**
     * The load success override calls show() at once; the other overrides are empty, so load errors
     * are ignored here.
     */
    public void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "");
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                facebookInterstitial.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * onRequestPermissionsResult calls this again after a REQUEST_CAMERA grant. launchCamera
     * catches its own errors, so this catch only covers anything thrown outside it.
     */
    public void openCameraWithPermission() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_CAMERA);
        } else {
            try {
                launchCamera();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Follows the same pattern as the camera, under REQUEST_GALLERY, and is re-entered after that
     * grant.
     */
    public void openGalleryWithPermission() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_GALLERY);
        } else {
            try {
                launchGallery();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Opens MyWorksActivity for a result under REQUEST_MY_WORKS, the same code used for the
     * permission request. onActivityResult does nothing for that code beyond hiding the progress
     * view.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_MY_WORKS);
        } else {
            try {
                Intent intent = new Intent(getAdContext(), MyWorksActivity.class);
                startActivityForResult(intent, AppConstants.REQUEST_MY_WORKS);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

}
