/*
 * Runs one-tap login by phone number through the gateway auth SDK, falling back to SMS login.
 * login stores the context and callback, and if mobile data is on it creates the helper with a
 * token listener, configures the authorization page, and asks for a token with a 5000 timeout. The
 * listener hands a ready token to UserApi.loginByOneKey and sends any token failure to SMS login
 * via LoginBaseActivity. A server success saves the user, notifies the callback and closes the
 * page; a server error leaves the page open and re-attaches the listener. These steps share
 * authHelper, tokenListener, context and callback as fields.
 */
package com.privevia.user.login.ui.onekeylogin;

import app.common.base.context.AppContext;
import lib.sdk.base.util.Logger;
import sdk.common.base.util.NetworkUtil;
import lib.sdk.base.util.ToastUtils;
import sdk.common.user.R;
import sdk.common.user.data.account.UserManager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.privevia.user.api.UserApi;
import com.privevia.user.api.domain.UserDO;
import com.privevia.user.login.ui.LoginBaseActivity;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class OneKeyLoginManager {

    private Context context;
    private PhoneNumberAuthHelper authHelper;
    private LoginBaseActivity.LoginCallback callback;
    private boolean privacyChecked;
    /**
     * Static and overwritten by every login call, so it holds the secret from the latest call for
     * code outside this instance.
     */
    public static String authSdkInfo = "";

    private String tag = "OneKeyLoginManager";
    /**
     * Kept as a field so loginWithToken's error path can attach the same listener again after the
     * success path cleared it.
     */
    private TokenResultListener tokenListener;




    /**
     * 配置授权页面
     */
    private void configAuthPage() {
        //移除所有自定义布局
        authHelper.removeAuthRegisterXmlConfig();
        // Runs on every login call, so earlier custom layouts are removed before new ones are
        // added and do not pile up.
        authHelper.removeAuthRegisterViewConfig();
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Only API level 26 gets SCREEN_ORIENTATION_BEHIND; every other level keeps sensor
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //Android 8.0 上改用SCREEN_ORIENTATION_BEHIND
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        //自定义xml布局
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_my_custom_dialog_layout, new AbstractPnsViewDelegate() {
                    // Inside the delegate, findViewById looks up views in the custom layout, since
                    // this manager has no such method of its own.
                    @Override
                    public void onViewCreated(View view) {
                        //控件的点击事件
                        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Pressing login_btn only closes the authorization page; this code
                                // makes no further call.
                                authHelper.quitLoginPage();
                            }
                        });
                        findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // SMS login is launched before the page closes, with the same
                                // context and callback.
                                switchToOtherLogin();
                                authHelper.quitLoginPage();
                            }
                        });

        }
        }).build());
        //自定义授权页面样式
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                 .setNavHidden(true)
                 .setLogoHidden(true)
                 .setSloganHidden(true)
                 .setSwitchAccHidden(true)
                 .setPrivacyState(privacyChecked)
                 .setCheckboxHidden(false)
                 .setLightColor(true)
                 .setStatusBarColor(Color.TRANSPARENT)
                 .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                 .setWebNavTextSize(20)
                 .setNumberSize(20)
                 .setNumberColor(Color.BLACK)
                 .setVendorPrivacyPrefix("《")
                 .setVendorPrivacySuffix("》")
                 .setPageBackgroundPath("page_background_color")
                 .setLogoImgPath("mytel_app_launcher")
             .setLogBtnBackgroundPath("login_v2_button")
             .setLogBtnHeight(45)
                 .setScreenOrientation(screenOrientation)
                .create());
        authHelper.expandAuthPageCheckedScope(true);
    }
    /**
     * 请求登录token，timeOut为超时时间
     */
    private void requestLoginToken(int timeOut){
        // No token is returned here; the result comes later through tokenListener. login passes
        // 5000.
        authHelper.getLoginToken(context,timeOut);
    }

    /**
     * Exchanges the SDK token for an account through the server; this is the only place the user
     * is saved and the callback told of success.
     */
    private void loginWithToken(String token){
        new UserApi().loginByOneKey(token, new UserApi.Callback<UserDO>() {
            @Override
            public void onSuccess(UserDO udo) {
                UserManager.saveUser(udo);
                authHelper.hideLoginLoading();
                ToastUtils.show("登录成功");
                // callback may be null, in which case the user is still saved and the page still
                // closes.
                if(callback!=null){
                    callback.onLoginSuccess(udo);
                }

                // The page closes only after the callback has run.
                authHelper.quitLoginPage();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(msg);
                authHelper.hideLoginLoading();
                // The page stays open for another try, so its token must reach this manager again.
                authHelper.setAuthListener(tokenListener);

            }
        });
    }

    private void initAuthHelper(String sdkInfo) {
        // onTokenSuccess also fires when the page opens (CODE_START_AUTH_PAGE_SUCCESS), not only
        // for a token; just CODE_SUCCESS leads to a server login.
        tokenListener =  new TokenResultListener() {
            @Override
            public void onTokenSuccess( String  json) {
                //隐藏loading框
                if(authHelper!=null){
                    authHelper.hideLoginLoading();
                }

                Logger.debug("onTokenSuccess");
                try {
                    TokenRet tokenRet = TokenRet.fromJson(json);
                    if (PhoneNumberAuthHelper.CODE_START_AUTH_PAGE_SUCCESS.equals(tokenRet.getCode())) {
                        Log.i("TAG", "唤起授权页成功：" + json);
                    }
                    if (PhoneNumberAuthHelper.CODE_SUCCESS.equals(tokenRet.getCode())) {
                        Log.i("TAG", "获取token成功");
                        //手机号验证成功，接下来走商户服务端逻辑
                        loginWithToken(tokenRet.getToken());
                        // The listener is cleared once a token is in hand, so later SDK events no
                        // longer reach this manager, until a failed server login sets it again.
                        authHelper.setAuthListener(null);
                        if(authHelper!=null){
                            authHelper.hideLoginLoading();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(authHelper!=null){
                        authHelper.hideLoginLoading();
                    }
                }
            }
            @Override
            public void onTokenFailed(String json) {
                if(authHelper!=null){
                    authHelper.hideLoginLoading();
                }
               Log.e(tag,"获取token失败："+json);

                // Every token failure, including one whose JSON cannot be parsed, ends in SMS
                // login; only the toast text differs.
                try {
                    TokenRet ret = TokenRet.fromJson(json);
                    ToastUtils.show(ret.getMsg());
                    switchToOtherLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("出现异常,切换到其他登录方式："+e.getMessage());
                    switchToOtherLogin();
                }
                // Runs after the fallback, so no further SDK events reach this manager.
                authHelper.setAuthListener(null);
            }
        };





        // The helper gets the application context, while the caller's context is kept for the
        // token request and the SMS fallback.
        authHelper = PhoneNumberAuthHelper.getInstance(AppContext.getInstance().getContext(), tokenListener);
        authHelper.getReporter().setLoggerEnable(true);//输出请求的日志
        authHelper.setAuthSDKInfo(sdkInfo);
    }

    private void switchToOtherLogin() {
        // Passes the same callback, so the caller hears from SMS login the way it would from
        // one-tap login.
        LoginBaseActivity.launchSmsLogin(context,callback);
    }

    /**
     * The order matters: configAuthPage and requestLoginToken both use the helper that
     * initAuthHelper creates, and the page must be set up before the token request shows it.
     */
    public void login(Context context, String secretInfo, LoginBaseActivity.LoginCallback callback) {
        authSdkInfo = secretInfo;
        this.context = context;
        this.callback = callback;
        // Without mobile data the SDK is never set up; SMS login opens at once.
        if(NetworkUtil.isMobileDataEnabled(context)){
            initAuthHelper(authSdkInfo);
            configAuthPage();
            requestLoginToken(5000);
        }else{
            ToastUtils.show("没有打开移动网络，无法使用一键登录，自动帮您切换到了其他登录方式");
            switchToOtherLogin();
        }


    }
}
