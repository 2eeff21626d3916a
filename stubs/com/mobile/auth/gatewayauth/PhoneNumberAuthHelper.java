package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth). The "carrier" is
 * this phone's SIM: getLoginToken shows an auth page with the SIM's number (the system's line 1
 * number) and, when its button is tapped, issues a one-time token for that number, which the
 * backend trades with verifyToken. No SIM, no known number or no SDK secret fails at once.
 * Results reach the listener on the main thread, as TokenRet JSON.
 */
public class PhoneNumberAuthHelper {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_START_AUTH_PAGE_SUCCESS = "600001";
    public static final String CODE_NO_NUMBER = "600007";
    public static final String CODE_BAD_SECRET = "600017";

    /** Issued tokens and their numbers: the carrier's own record. */
    private static final Map<String, String> tokens = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    private Dialog page;
    private ProgressBar loading;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    /**
     * The carrier's check of a token: the number it was issued for, once; null for an unknown or
     * used token.
     */
    public static synchronized String verifyToken(String token) {
        return tokens.remove(token);
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    /**
     * The stand-in takes no single views for the page, only a layout, so there is none to remove.
     */
    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /**
     * The stand-in's checkbox takes taps on its text anyway.
     */
    public void expandAuthPageCheckedScope(boolean expand) {
    }

    /**
     * Shows the auth page and reports 600001, or reports why it can't. The timeout bounds the
     * carrier's network round trip, which the stand-in doesn't make.
     */
    public void getLoginToken(Context context, int timeoutMs) {
        String number = simNumber(context);
        if (TextUtils.isEmpty(sdkInfo)) {
            report(false, new TokenRet(CODE_BAD_SECRET, "秘钥解析失败", null));
        } else if (number == null) {
            report(false, new TokenRet(CODE_NO_NUMBER, "无法获取本机号码", null));
        } else {
            showPage(context, number);
            report(true, new TokenRet(CODE_START_AUTH_PAGE_SUCCESS, "唤起授权页成功", null));
        }
    }

    public void hideLoginLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    public void quitLoginPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    private static String simNumber(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return null;
            }
            String number = telephony.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    private void report(boolean success, TokenRet ret) {
        reporter.log(ret.toJsonString());
        mainHandler.post(() -> {
            if (listener != null) {
                if (success) {
                    listener.onTokenSuccess(ret.toJsonString());
                } else {
                    listener.onTokenFailed(ret.toJsonString());
                }
            }
        });
    }

    private void showPage(Context context, String number) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(48, 160, 48, 48);
        int background = drawable(context, uiConfig.pageBackgroundPath);
        if (background != 0) {
            root.setBackgroundResource(background);
        }
        TextView numberView = new TextView(context);
        numberView.setText(number.length() == 11 ? number.substring(0, 3) + "****" + number.substring(7) : number);
        numberView.setTextSize(uiConfig.numberSize);
        numberView.setTextColor(uiConfig.numberColor);
        root.addView(numberView);
        Button loginButton = new Button(context);
        loginButton.setText("本机号码一键登录");
        int buttonBackground = drawable(context, uiConfig.logBtnBackgroundPath);
        if (buttonBackground != 0) {
            loginButton.setBackgroundResource(buttonBackground);
        }
        root.addView(loginButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, uiConfig.logBtnHeight,
                        context.getResources().getDisplayMetrics())));
        CheckBox privacy = new CheckBox(context);
        privacy.setText("同意" + uiConfig.vendorPrivacyPrefix + "认证服务条款" + uiConfig.vendorPrivacySuffix);
        privacy.setChecked(uiConfig.privacyState);
        privacy.setVisibility(uiConfig.checkboxHidden ? View.GONE : View.VISIBLE);
        root.addView(privacy);
        loading = new ProgressBar(context);
        loading.setVisibility(View.GONE);
        root.addView(loading);
        if (xmlConfig != null) {
            View custom = LayoutInflater.from(context).inflate(xmlConfig.layoutId, root, false);
            root.addView(custom);
            xmlConfig.delegate.attach(custom);
        }
        loginButton.setOnClickListener(v -> {
            if (!uiConfig.checkboxHidden && !privacy.isChecked()) {
                Toast.makeText(context, "请先阅读并同意服务条款", Toast.LENGTH_SHORT).show();
                return;
            }
            loading.setVisibility(View.VISIBLE);
            String token = UUID.randomUUID().toString();
            synchronized (PhoneNumberAuthHelper.class) {
                tokens.put(token, number);
            }
            report(true, new TokenRet(CODE_SUCCESS, "获取token成功", token));
        });
        page = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        page.setContentView(root);
        page.show();
    }

    private static int drawable(Context context, String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
