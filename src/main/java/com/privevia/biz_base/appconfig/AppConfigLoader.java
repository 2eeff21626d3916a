/*
 * Builds a POST to the backend's /app/config path with the app's package name, channel and
 * version. It starts the request, then hands it to fetchApi, which parses the answer as a map of
 * switch names to booleans. A success hands that map to FeatureConfig.save, and a failure only
 * writes a debug log line.
 */
package com.privevia.biz_base.appconfig;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.privevia.network.api.smart.ApiCallback;
import com.privevia.network.api.smart.ApiResult;
import com.privevia.network.api.smart.SmartRequester;
import com.privevia.network.http.HttpRequest;
import com.privevia.user.api.ApiConfig;

import java.util.Map;

import app.common.base.context.AppContext;
import app.common.base.util.AppInfo;
import lib.sdk.base.util.Logger;
import lib.tv.core.config.FeatureConfig;

/**
 * Loads this app's feature switches from the backend into FeatureConfig; a failed load leaves
 * the last values in place.
 */
public class AppConfigLoader extends SmartRequester {

    public void load() {
        Context context = AppContext.getInstance().getContext();
        HttpRequest request = HttpRequest.create(ApiConfig.BASE_URL + "/app/config");
        // addParam drops a null value, so a missing channel or version is left out of the form
        // rather than sent empty.
        request.addParam("app_package", AppInfo.getPackageName(context));
        request.addParam("channel", AppInfo.getChannel(context));
        request.addParam("version", AppInfo.getVersionName(context));
        // send() starts the POST on HttpRequest's own pool at once; fetchApi's getResponse() would
        // start it anyway, because send() submits only once per request.
        request.send();
        fetchApi(request, new TypeReference<ApiResult<Map<String, Boolean>>>() {
        }, new ApiCallback<Map<String, Boolean>>() {
            @Override
            public void onSuccess(Map<String, Boolean> switches) {
                FeatureConfig.save(switches);
            }

            @Override
            public void onFail(int code, String message) {
                Logger.debug("app config not loaded: " + code + " " + message);
            }

            // Left empty because onSuccess or onFail has already dealt with the answer; fetchApi
            // calls this after either one.
            @Override
            public void onResult(ApiResult<Map<String, Boolean>> result) {
            }
        });
    }
}
