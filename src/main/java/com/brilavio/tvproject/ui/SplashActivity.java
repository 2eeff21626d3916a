/*
 * Runs the launch sequence. It starts the app and ad configuration loads, initialises crash
 * monitoring, and then holds everything else until privacy consent is given. Once consent exists,
 * an optional permission request runs, and every path continues to showSplashAd. When the splash
 * ad finishes, navigateToHome opens HomeActivity. The resumed flag, shared by onResume, onPause
 * and navigateToHome, delays that jump until the screen is in the foreground. A relaunch through
 * restart() sets fromBackground, which makes the screen just close after the ad.
 */
package com.brilavio.tvproject.ui;

import lib.sdk.ad.config.AdControlLoader;
import lib.sdk.ad.config.AdSwitch;
import lib.sdk.ad.loader.RewardAdLoader;
import lib.sdk.ad.loader.SplashAdListener;
import lib.sdk.base.util.Logger;
import lib.sdk.base.util.StatusBarUtils;
import lib.sdk.user.privacy.PrivacyDialog;
import lib.tv.core.config.FeatureConfig;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.privevia.advertisement.api.domain.AdControlDO;
import com.privevia.assemble.permission.PermissionCallback;
import com.privevia.assemble.permission.PermissionHelper;
import com.miui.zeus.crash.CrashMonitorProvider;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.application.MyApp;

public class SplashActivity extends AppCompatActivity{
    private FrameLayout adContainer;

    /**
     * True while the activity is resumed, or after navigateToHome ran in the background and left a
     * pending jump for onResume.
     */
    private boolean resumed;

    private PrivacyDialog privacyDialog;

    // leaves only while in the foreground; otherwise onResume finishes the jump
    private void navigateToHome() {
        // After a relaunch from restart(), the splash closes without starting HomeActivity.
        if(fromBackground){
            finish();
            return;
        }
        // Example: the ad finishes while the screen is paused, so resumed is false and becomes
        // true here. The next onResume sees true and calls back in, and that call starts
        // HomeActivity.
        if (resumed) {
            HomeActivity.start(SplashActivity.this);
            finish();
        } else {
            resumed = true;
        }
    }

    private void initAdContainer() {
        adContainer = findViewById(R.id.fl_ad_layout);
    }
    private boolean fromBackground = false;
    private void loadAdConfig(){
        AdControlLoader baseConfig = new AdControlLoader();
        baseConfig.load(new AdControlLoader.Callback() {
            @Override
            public void onFail() {
                Logger.debug("onFail");
            }

            @Override
            public void onSuccess(AdControlDO adc) {
                // Only a successful load replaces AdSwitch's config. A failure is only logged, so
                // AdSwitch keeps whatever it had, which VideosPageBrowseActivity later reads
                // through AdSwitch.isEnabled().
                AdSwitch.setConfig(adc.config_value);
            }
        });
    }

    private void loadAppConfig(){
        com.privevia.biz_base.appconfig.AppConfigLoader appConfig =
                new com.privevia.biz_base.appconfig.AppConfigLoader();
        appConfig.load();

    }

    private void requestPermissions() {
        if(FeatureConfig.isPermissionRequestEnabled()) {
            // Runtime permissions exist from API 23 (M). Below that, or with the feature off, the
            // ad follows at once. Whether permissions are granted or denied, the flow still
            // continues to the ad.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionHelper.requestWithCallback(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showSplashAd();
                    }

                    @Override
                    public void onDenied() {
                        showSplashAd();
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE);
            } else {
                showSplashAd();
            }
        } else {
            showSplashAd();
        }
    }

    public static void restart(Context context) {
        Intent starter = new Intent(context, SplashActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // onCreate reads this extra into fromBackground. FLAG_ACTIVITY_NEW_TASK lets a
        // non-activity context start the screen.
        starter.putExtra("extra_becameforground", true);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_project_splash);
        StatusBarUtils.setTransparent(this);
        fromBackground = getIntent().getBooleanExtra("extra_becameforground", false);
        loadAppConfig();
        loadAdConfig();
        initAdContainer();

        CrashMonitorProvider.getInstance().init();

        if (PrivacyDialog.isAgreed()) {
            requestPermissions();
        } else {
            // The dialog is built once per instance, and its callbacks read privacyDialog to
            // dismiss it.
            if (privacyDialog == null) {
                synchronized (SplashActivity.class) {
                    if (privacyDialog == null) {
                        privacyDialog = new PrivacyDialog(this,
                                "不同意",
                                "http://cms.example/content/page?id=226",
                                "http://cms.example/content/page?id=225",
                                new PrivacyDialog.Callback() {
                                    @Override
                                    public void onAgree() {
                                        privacyDialog.dismiss();
                                        // Consent is stored before MyApp.initSdk() runs here, and
                                        // permissions are requested only after that.
                                        PrivacyDialog.setAgreed(true);
                                        MyApp.initSdk();
                                        requestPermissions();
                                    }

                                    @Override
                                    public void onDisagree() {
                                        privacyDialog.dismiss();
                                        // Disagreeing closes the splash without loading the ad or
                                        // opening HomeActivity.
                                        finish();
                                    }
                                });
                    }
                }
            }
            // The dialog is not cancelable, so back or an outside tap cannot dismiss it and the
            // user has to choose.
            privacyDialog.setCancelable(false);
            privacyDialog.show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the user on the splash while the dialog or ad runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate finds resumed false and only sets it. True here means
        // navigateToHome ran while the screen was paused.
        if (resumed) {
            navigateToHome();
        }
        resumed = true;
    }

    void showSplashAd() {
        RewardAdLoader loader = new RewardAdLoader(this);
        loader.setPositionId("YOUR_SPLASH_POSITION_ID");
        loader.setCodeId("YOUR_SPLASH_CODE_ID");
        // onSuccess and onFail do nothing, so leaving the splash depends on onFinish alone.
        loader.loadSplash(adContainer, new SplashAdListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onFinish() {
                navigateToHome();
            }
        });
    }
}
