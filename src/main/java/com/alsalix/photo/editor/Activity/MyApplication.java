/*
 * Sets up process-wide services for the editor and holds state shared by every activity. On start
 * it stores a user-agent string (the system http.agent value plus this app's version), configures
 * the global Universal Image Loader instance and prepares one reusable Toast. It also owns a
 * single Google Mobile Ads banner that screens obtain through getAdView. getAdView detaches that
 * view from any previous parent before returning it, and starts a load when no view exists.
 * destroyAd clears the view, so the next getAdView builds a fresh one. The adLoaded flag is set
 * only in the listener's onAdLoaded and gates pause and resume, while two media-scan helpers
 * register saved files with the system media store.
 */
package com.alsalix.photo.editor.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    public AdView adView;
    /**
     * Tag for log lines; it is the runtime simple class name, so a subclass would log under its
     * own name.
     */
    private String logTag=getClass().getSimpleName();
    private ArrayList<Object> pendingItems=new ArrayList<Object>();
    private int retryCount=0;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another; it is made in onCreate and remade lazily if it is still null.
     */
    Toast toast;
    /**
     * Public, so callers can read it directly; it is cleared again by loadAd, by a failed load and
     * by destroyAd.
     */
    public boolean adLoaded=false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.initialize(true,getApplicationContext());
        try {
            // Builds a version suffix from this package's own info; for example, versionCode 12
            // and versionName 1.4 give "(12;1.4)". If getPackageInfo throws, the exception is only
            // logged and User_Agent is not written.
            String versionInfo="("+getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode+";"+getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName+")";
            String userAgent=System.getProperty("http.agent")+versionInfo;
            // The log line below reads the value back from preferences, which shows what later
            // readers of User_Agent will get.
            AppUtils.putStringPreference(getApplicationContext(),"User_Agent",userAgent);
            LogUtils.log("onCreate","http.agent:"+AppUtils.getStringPreference(getApplicationContext(),"User_Agent",""));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }
        // The image loader singleton must be configured before other code displays images through
        // it; if init fails, the exception is only logged and the loader stays unconfigured.
        initImageLoader();
        toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    public void initImageLoader() {
        try {
            // The second argument lets the library prefer external storage for the cache directory
            // when it can use it, and fall back to the app's internal cache directory otherwise.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            LogUtils.log(logTag, "cacheDir:" + cacheDir.getAbsolutePath());
            // These become the defaults for every display call. Bitmaps are kept in memory and on
            // disk, and EXIF orientation is applied. ARGB_8888 keeps full colour and alpha at 4
            // bytes per pixel, and EXACTLY scales images down to the target size.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // Priority 3 is below normal thread priority, so decoding yields to the UI thread.
            // Only one size per image is kept in memory, and the weak memory cache lets the
            // garbage collector reclaim bitmaps. The disk cache has no size limit, so it grows
            // until the cache directory is cleared.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Safe to call from any thread, because the update is posted to the activity's UI thread. A
     * message longer than 40 characters shows for LENGTH_LONG: a 41-character message shows long
     * and a 40-character one short. A null message throws inside run, and that exception is only
     * logged.
     */
    public void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null)
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(message);
                    toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Always replaces adView with a new instance and resets adLoaded. The flag turns true only in
     * the listener's onAdLoaded callback.
     */
    public void loadAd(final Context context){
        try {

            adLoaded=false;
            adView = new AdView(context);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            // The request marks the three devices held in ShareUtils as test devices. The load is
            // started before the listener is attached; results arrive later through that listener.
            adView.loadAd(new AdRequest.Builder().addTestDevice(ShareUtils.firstTestDevice).addTestDevice(ShareUtils.secondTestDevice).addTestDevice(ShareUtils.thirdTestDevice).build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the view is destroyed and true is stored under
                    // reload_ad_view.
                    super.onAdFailedToLoad(errorCode);
                    try {
                        adLoaded=false;
                        try {
                            if (adView != null) {
                                adView.destroy();
                            }
                            AppUtils.putPreference(context,"reload_ad_view",true);
                        }catch (Exception e){
                            LogUtils.logException(e);
                        }
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded=true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Asks the media scanner to index one file; passing null for the MIME type lets the scanner
     * infer it from the file extension.
     */
    public void refreshGallery(final File file){
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogUtils.log(logTag,"Gallery Refreshed Successfully");
                    try {
                        if(path!=null) {
                            LogUtils.log(logTag, "Gallery Refreshed path:" + path);
                        }
                        // Runs only when the scan produced a uri and the file no longer exists,
                        // for example when the file was deleted before the scan finished; a file
                        // that still exists keeps its new entry.
                        if(uri!=null && !file.exists()) {
                            LogUtils.log(logTag, "Gallery Refreshed uri:" + uri);
                            // The file is gone: remove its entry and ask the system to rescan the storage
                            getApplicationContext().getContentResolver().delete(uri, null, null);
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                        }
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                }
            });
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Returns the shared view ready to be added to a new layout; an existing view is first removed
     * from its current ViewGroup, because a View that has a parent cannot be added elsewhere. When
     * there is no view, it starts a load and returns the new view while the ad is still loading.
     * If creating the view inside loadAd fails, the field stays null and null is returned.
     */
    public AdView getAdView(Context context){
        if(adView!=null){
            LogUtils.log(logTag,"getAdView:!null");
            try {
                if(adView.getParent()!=null)
                ((ViewGroup)adView.getParent()).removeView(adView);
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }else{
            LogUtils.log(logTag,"getAdView:null");
            loadAd(context);
        }
        return adView;
    }
    /**
     * Same scan as refreshGallery, but it only logs the resulting path and uri and never deletes
     * media entries.
     */
    public void scanMedia(final File file){
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogUtils.log(logTag,"Gallery Refreshed Successfully");
                    try {
                        if(uri!=null)
                        LogUtils.log(logTag,"Gallery Refreshed uri:"+uri);
                        if(path!=null)
                            LogUtils.log(logTag,"Gallery Refreshed path:"+path);
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                }
            });
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }
    /**
     * True whenever a view object exists, whether or not an ad has loaded into it.
     */
    public boolean hasAdView(){
        return !(adView==null);
    }

    /**
     * Detaches and destroys the view, then clears the field, so hasAdView is false and the next
     * getAdView starts a new load.
     */
    public void destroyAd(Context context){
        try {
            LogUtils.log(logTag,"call:addDestory");
            if(adView!=null) {
                try {
                    if (adView.getParent() != null)
                        ((ViewGroup)adView.getParent()).removeView(adView);
                }catch (Exception e){
                    LogUtils.logException(e);
                }
                adView.destroy();
            }
            adView=null;
            adLoaded=false;
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * True if the loaded flag is set, otherwise the view's own isLoading decides. Always false
     * when there is no view.
     */
    public boolean isAdLoading(){
        boolean isAdLoading=false;
        // Example: a view still fetching its first ad has adLoaded false but isLoading true, so
        // the result is true; once onAdLoaded has fired, the flag alone makes it true.
        if(adView!=null&&adLoaded){
            isAdLoading=true;
            LogUtils.log(logTag,"isAdloading:true");
        }else {
            if(adView!=null&&adView.isLoading()){
                isAdLoading=true;
                LogUtils.log(logTag,"isAdloading:true");
            }else {
                LogUtils.log(logTag,"isAdloading:false");
            }
        }
        return isAdLoading;
    }

    /**
     * Reads only the flag and does not check that a view still exists; destroyAd resets the flag
     * together with the view.
     */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Does nothing until the view has reported loaded through onAdLoaded.
     */
    public void resumeAd(){
        if(adView!=null && adLoaded){
            adView.resume();
        }
    }

    /**
     * Mirrors resumeAd: nothing is paused unless onAdLoaded has fired for the current view.
     */
    public void pauseAd(){
        if(adView!=null && adLoaded){
            adView.pause();
        }
    }

}
