/*
 * Shows a numbered online image set six at a time in a grid, pages through it with previous and
 * next, and opens a tapped tile full screen in IdeaWall. onCreate reads the set name from the
 * url_path extra, picks the set's last number from it, turns it into an address prefix, and loads
 * numbers 1 to 6. onClick moves the six positions together as one page, and each page load goes
 * through loadGridImages, which also counts loads for the interstitial from showInterstitialSafe.
 * A tile tap passes its number and the prefix to IdeaWall, which works out the set size again from
 * that prefix.
 */
package com.alsalix.photo.editor.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.alsalix.photo.editor.Activity.AdBaseActivity;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.R;

public class ideaGrid extends AdBaseActivity implements View.OnClickListener {
    /**
     * Holds one interstitial at a time; showInterstitialSafe replaces it and onDestroy destroys
     * it.
     */
    public InterstitialAd facebookInterstitial;
    FrameLayout nextButton;
    FrameLayout previousButton;
    FrameLayout imageFrame1;
    FrameLayout imageFrame2;
    FrameLayout imageFrame3;
    FrameLayout imageFrame4;
    FrameLayout imageFrame5;
    FrameLayout imageFrame6;
    ImageView imageView6;
    ImageView imageView5;
    /**
     * Images per page, 6; each page step moves all six positions by this amount.
     */
    int pageStep;
    ProgressBar progressBar0;
    int clickCount = 0;
    ProgressBar progressBar1;
    ProgressBar progressBar2;
    ProgressBar progressBar3;
    ProgressBar progressBar4;
    ProgressBar progressBar5;
    ProgressBar progressBar6;
    /**
     * Numbers of the six images on the current page, always consecutive: position6 is always
     * position1 + 5, because every branch of onClick sets all six together.
     */
    int position1;
    int position2;
    int position3;
    int position4;
    int position5;
    int position6;
    ImageView imageView1;
    ImageView imageView2;
    private TextView noMediaText;
    /**
     * Last image number of the set: 90 unless onCreate matches a set name. The values used, 60, 90
     * and 144, are all multiples of 6, so pages starting at 1 end exactly on the limit.
     */
    int wrapLimit;
    /**
     * First image number, 1; paging wraps back to it.
     */
    int startIndex;
    ImageView imageView3;
    ImageView imageView4;
    /**
     * Holds the set name from the intent at first, then the full prefix that a number and ").jpg"
     * complete, so number 7 ends the address in 7).jpg.
     */
    String urlPrefix;

    public ideaGrid() {
        wrapLimit = 90;
        startIndex = 1;
        pageStep = 6;
    }

    /**
     * Loads six images by number into the six tiles, each with its own spinner. Each listener
     * hides only its own spinner and returns false, so Glide still puts the image or its failure
     * state into the view. The six requests are independent and can finish in any order.
     */
    private void loadGridImages(int pos1, int pos2, int pos3, int pos4, int pos5, int pos6) {
        // Counts every page load, including the first one in onCreate, so the first interstitial
        // comes on the third next or previous tap (loads 4, 8, 12 and so on). Wrap-around taps
        // load a page too, so they count.
        clickCount++;
        if (clickCount % 4 == 0) {
            showInterstitialSafe();
        }
        // All six spinners show before any request starts, so each tile keeps its spinner until
        // its new image or failure arrives.
        progressBar1.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3.setVisibility(View.VISIBLE);
        progressBar4.setVisibility(View.VISIBLE);
        progressBar5.setVisibility(View.VISIBLE);
        progressBar6.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(urlPrefix + pos1 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean firstResource) {
                progressBar1.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean firstResource) {
                progressBar1.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView1);
        Glide.with(getApplicationContext()).load(urlPrefix + pos2 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean firstResource) {
                progressBar2.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean firstResource) {
                progressBar2.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView2);
        Glide.with(getApplicationContext()).load(urlPrefix + pos3 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean firstResource) {
                progressBar3.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean firstResource) {
                progressBar3.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView3);

        Glide.with(getApplicationContext()).load(urlPrefix + pos4 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean firstResource) {
                progressBar4.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean firstResource) {
                progressBar4.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView4);


        Glide.with(getApplicationContext()).load(urlPrefix + pos5 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean firstResource) {
                progressBar5.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean firstResource) {
                progressBar5.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView5);

        Glide.with(getApplicationContext()).load(urlPrefix + pos6 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean firstResource) {
                progressBar6.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean firstResource) {
                progressBar6.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView6);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's in-memory image cache when leaving the grid.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frm_previous:
                LogUtils.log(logTag, "im1ooo-->" + position1);
                // On the first page: go to the last page of the set
                if (position1 <= startIndex) {
                    // Last page of the set: 85..90 for a limit of 90, 139..144 for 144, or 55..60
                    // for 60.
                    position1 = wrapLimit - 5;
                    position2 = wrapLimit - 4;
                    position3 = wrapLimit - 3;
                    position4 = wrapLimit - 2;
                    position5 = wrapLimit - 1;
                    position6 = wrapLimit;
                    loadGridImages(position1, position2, position3, position4, position5, position6);
                    LogUtils.log(logTag, "im1IN-->" + position1);
                    return;
                }
                // Otherwise goes back one page, so 7..12 becomes 1..6.
                position1 -= pageStep;
                position2 -= pageStep;
                position3 -= pageStep;
                position4 -= pageStep;
                position5 -= pageStep;
                position6 -= pageStep;
                loadGridImages(position1, position2, position3, position4, position5, position6);
                LogUtils.log(logTag, "im1OUT-->" + position1);
                return;
            case R.id.frm_next:
                // Paging stops at the page ending on wrapLimit. With 90, the page 79..84 goes to
                // 85..90, and the tap after that goes back to the first page, 1..6.
                if (position6 < wrapLimit) {
                    position1 += pageStep;
                    position2 += pageStep;
                    position3 += pageStep;
                    position4 += pageStep;
                    position5 += pageStep;
                    position6 += pageStep;
                    loadGridImages(position1, position2, position3, position4, position5, position6);
                    return;
                }
                // Goes back to the first page, 1..6.
                position1 = startIndex;
                position2 = startIndex + 1;
                position3 = startIndex + 2;
                position4 = startIndex + 3;
                position5 = startIndex + 4;
                position6 = startIndex + 5;
                loadGridImages(position1, position2, position3, position4, position5, position6);
                return;

            case R.id.frmImage01:
                // Each tile opens IdeaWall at its own number with the same prefix. IdeaWall finds
                // the set size again by searching that prefix for the set name.
                Intent intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", position1);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                return;
            case R.id.frmImage02:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", position2);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                return;
            case R.id.frmImage03:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", position3);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                return;
            case R.id.frmImage04:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", position4);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                return;
            case R.id.frmImage05:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", position5);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                return;
            case R.id.frmImage06:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", position6);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.idea_grid);
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("url_path")) {
            finish();
        } else {
            urlPrefix = getIntent().getExtras().getString("url_path");
            // Exact name match here, unlike IdeaWall's substring search of the full prefix. An
            // unknown name keeps the constructor's 90.
            if (urlPrefix.equals("English")) {
                wrapLimit = 144;
            } else if (urlPrefix.equals("Hindi")) {
                wrapLimit = 60;
            } else if (urlPrefix.equals("hug")) {
                wrapLimit = 144;
            } else if (urlPrefix.equals("love")) {
                wrapLimit = 90;
            }
            // The set name stays inside the prefix, which lets IdeaWall recover the set size from
            // it.
            urlPrefix = "http://wallpapers.example/idea/" + urlPrefix + "/1%20(";
        }
        // Starts on the first page, 1..6.
        position1 = startIndex;
        position2 = startIndex + 1;
        position3 = startIndex + 2;
        position4 = startIndex + 3;
        position5 = startIndex + 4;
        position6 = startIndex + 5;
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        imageFrame1 = (FrameLayout) findViewById(R.id.frmImage01);
        imageFrame2 = (FrameLayout) findViewById(R.id.frmImage02);
        imageFrame3 = (FrameLayout) findViewById(R.id.frmImage03);
        imageFrame4 = (FrameLayout) findViewById(R.id.frmImage04);
        imageFrame5 = (FrameLayout) findViewById(R.id.frmImage05);
        imageFrame6 = (FrameLayout) findViewById(R.id.frmImage06);
        progressBar0 = (ProgressBar) findViewById(R.id.progressBar00);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        imageView1 = (ImageView) findViewById(R.id.image01);
        imageView2 = (ImageView) findViewById(R.id.image02);
        imageView3 = (ImageView) findViewById(R.id.image03);
        imageView4 = (ImageView) findViewById(R.id.image04);
        imageView5 = (ImageView) findViewById(R.id.image05);
        imageView6 = (ImageView) findViewById(R.id.image06);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        imageFrame1.setOnClickListener(this);
        imageFrame2.setOnClickListener(this);
        imageFrame3.setOnClickListener(this);
        imageFrame4.setOnClickListener(this);
        imageFrame5.setOnClickListener(this);
        imageFrame6.setOnClickListener(this);
        // Without a network the grid stays empty and nothing retries on its own. Later next or
        // previous taps still call loadGridImages.
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            loadGridImages(position1, position2, position3, position4, position5, position6);
        } else {
            permissionHelper.showMessage(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // The page-level spinner is hidden right away; only the six tile spinners follow the
        // actual loads.
        progressBar0.setVisibility(View.GONE);
        // The banner and interstitial are set up only when a network is reported at start.
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Destroys the previous object and builds a new one in the same field. The listener calls
     * show() through the field, not a local, so if this runs again before the first callback
     * arrives, show() is called on the newer object.
     */
    @Override
    public void showInterstitialSafe() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        facebookInterstitial = new InterstitialAd(this, "");
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Shows as soon as loading finishes, so the ad appears over the page load that
                // triggered it once it arrives.
                facebookInterstitial.show();
            }

            // A failed load is ignored; the next fourth load makes a fresh attempt.
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        // Loading runs asynchronously: this returns at once, and onAdLoaded or onError follows
        // later.
        facebookInterstitial.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the held ad object before the activity is torn down.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

}
