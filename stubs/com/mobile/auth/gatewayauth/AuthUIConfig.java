package com.mobile.auth.gatewayauth;

import android.graphics.Color;

/**
 * Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): how the auth page
 * looks. The stand-in's page draws the number, the sign-in button, the privacy checkbox and the
 * page background from it; the setters for parts it doesn't have (navigation bar, logo, slogan,
 * account switch, status bar, web page title, orientation) are taken and not used.
 */
public class AuthUIConfig {
    boolean privacyState;
    boolean checkboxHidden;
    int numberSize = 24;
    int numberColor = Color.BLACK;
    String vendorPrivacyPrefix = "";
    String vendorPrivacySuffix = "";
    String pageBackgroundPath;
    String logBtnBackgroundPath;
    int logBtnHeight = 48;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setPrivacyState(boolean checked) {
            config.privacyState = checked;
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            config.checkboxHidden = hidden;
            return this;
        }

        public Builder setNumberSize(int sp) {
            config.numberSize = sp;
            return this;
        }

        public Builder setNumberColor(int color) {
            config.numberColor = color;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            config.vendorPrivacyPrefix = prefix;
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            config.vendorPrivacySuffix = suffix;
            return this;
        }

        /** The name of a drawable of the app. */
        public Builder setPageBackgroundPath(String name) {
            config.pageBackgroundPath = name;
            return this;
        }

        /** The name of a drawable of the app. */
        public Builder setLogBtnBackgroundPath(String name) {
            config.logBtnBackgroundPath = name;
            return this;
        }

        public Builder setLogBtnHeight(int dp) {
            config.logBtnHeight = dp;
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            return this;
        }

        public Builder setLightColor(boolean light) {
            return this;
        }

        public Builder setStatusBarColor(int color) {
            return this;
        }

        public Builder setStatusBarUIFlag(int flags) {
            return this;
        }

        public Builder setWebNavTextSize(int sp) {
            return this;
        }

        public Builder setLogoImgPath(String name) {
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
