/*
 * Shows a saved image and offers ways to share it. The image arrives as the image_uri extra and is
 * displayed with Glide. Each share button passes that URI to ShareUtils, either for one target
 * package or for a generic chooser, and each per-app button is hidden unless its package is
 * installed. When ads are enabled, the screen also shows the banner and interstitial inherited
 * from AdBaseActivity, plus a second banner from the com.facebook.ads SDK. That second banner is
 * kept in a field so onDestroy can release it, and the generic share button turns on a progress
 * view that onActivityResult turns off.
 */
package com.alsalix.photo.editor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.R;

public class SharePhoto extends AdBaseActivity {


    ImageView backButton;
    ImageView homeButton;
    ImageView shareImage;
    /**
     * Read from the image_uri extra; it stays null if the extra is missing.
     */
    private String imageUri;
    /**
     * Non-null only when showFacebookBanner ran, which happens only with ads enabled; onDestroy
     * checks for null before destroying it.
     */
    private AdView bannerAd;

    /**
     * Builds a 50dp-high banner and adds it to banner_container before loading, so it already has
     * a parent to render into. Every listener event is reported with a long Toast.
     */
    public void showFacebookBanner() {
        bannerAd = new AdView(this, "",AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.banner_container);
        bannerAdLayout.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Toast.makeText(getAdContext(), "Ad loaded!", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(getAdContext(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(getAdContext(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(getAdContext(), "Impression logged!", Toast.LENGTH_LONG).show();


            }
        });

        bannerAd.loadAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);
        // Each check guards the next one: a missing intent, a missing extras bundle or a missing
        // image_uri key each call finish(). The rest of onCreate still runs afterwards, with
        // imageUri left null.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_uri")) {
            finish();
        } else {
            imageUri = getIntent().getExtras().getString("image_uri");
        }

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton = (ImageView) findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // the splash screen starts a fresh stack and Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareImage = (ImageView) findViewById(R.id.img_share);
        // Glide resolves the URI string and decodes the image off the UI thread, then sets the
        // result on shareImage.
        Glide.with(getAdContext()).load(imageUri).into(shareImage);

        // Both banners and the interstitial depend on isAdEnabled.
        if (AppUtils.isAdEnabled(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
            showFacebookBanner();
        }

        ImageView ivFacebook = (ImageView) findViewById(R.id.share_facebook);
        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Failures while sharing, for example when the target app cannot take the
                    // share, are only logged; the button is also hidden below when the package is
                    // not installed.
                    ShareUtils.shareToApp(getAdContext(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        ImageView ivWhatsApp = (ImageView) findViewById(R.id.share_whatup);
        ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ShareUtils.shareToApp(getAdContext(), imageUri, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        ImageView ivInstagram = (ImageView) findViewById(R.id.share_instagram);
        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ShareUtils.shareToApp(getAdContext(), imageUri, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        ImageView ivGooglePlus = (ImageView) findViewById(R.id.share_gplus);
        ivGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ShareUtils.shareToApp(getAdContext(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        ImageView ivTwitter = (ImageView) findViewById(R.id.share_twitter);
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ShareUtils.shareToApp(getAdContext(), imageUri, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        ImageView ivShareOther = (ImageView) findViewById(R.id.share_other);
        ivShareOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the per-app buttons, this one turns on a progress view, which
                // onActivityResult turns off; exceptions here are not caught.
                showProgressView(true);
                ShareUtils.shareImage(getAdContext(), imageUri, getString(R.string.app_name));
            }
        });

        // Visibility is decided once, in onCreate; installing or removing an app while this screen
        // is open changes nothing until the activity is created again.
        if (AppUtils.isPackageInstalled(getAdContext(), "com.facebook.katana")) {
            ivFacebook.setVisibility(View.VISIBLE);
        } else {
            ivFacebook.setVisibility(View.GONE);
        }

        if (AppUtils.isPackageInstalled(getAdContext(), "com.whatsapp")) {
            ivWhatsApp.setVisibility(View.VISIBLE);
        } else {
            ivWhatsApp.setVisibility(View.GONE);
        }

        if (AppUtils.isPackageInstalled(getAdContext(), "com.instagram.android")) {
            ivInstagram.setVisibility(View.VISIBLE);
        } else {
            ivInstagram.setVisibility(View.GONE);
        }

        if (AppUtils.isPackageInstalled(getAdContext(), "com.google.android.apps.plus")) {
            ivGooglePlus.setVisibility(View.VISIBLE);
        } else {
            ivGooglePlus.setVisibility(View.GONE);
        }

        if (AppUtils.isPackageInstalled(getAdContext(), "com.twitter.android")) {
            ivTwitter.setVisibility(View.VISIBLE);
        } else {
            ivTwitter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the chooser: hides the progress view "other" switched on.
        showProgressView(false);
    }

    @Override
    protected void onDestroy() {
        // Destroying the banner before super.onDestroy releases the SDK's resources for this
        // screen.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }
}
