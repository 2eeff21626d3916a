/*
 * Builds a request to the backend's /ad/control path carrying this app's package name and channel,
 * has SmartRequester's fetchApi parse the reply as an ApiResult of AdControlDO, and hands the
 * outcome to the caller's Callback.
 */
package lib.sdk.ad.config;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.privevia.advertisement.api.domain.AdControlDO;
import com.privevia.network.api.smart.ApiCallback;
import com.privevia.network.api.smart.ApiResult;
import com.privevia.network.api.smart.SmartRequester;
import com.privevia.network.http.HttpRequest;
import com.privevia.user.api.ApiConfig;

import app.common.base.context.AppContext;
import app.common.base.util.AppInfo;

/**
 * Loads this app's ad control from the backend.
 */
public class AdControlLoader extends SmartRequester {

    public interface Callback {
        void onFail();

        void onSuccess(AdControlDO adc);
    }

    /**
     * The callback must not be null, since both results call it directly.
     */
    public void load(final Callback callback) {
        Context context = AppContext.getInstance().getContext();
        HttpRequest request = HttpRequest.create(ApiConfig.BASE_URL + "/ad/control");
        request.addParam("app_package", AppInfo.getPackageName(context));
        request.addParam("channel", AppInfo.getChannel(context));
        request.send();
        fetchApi(request, new TypeReference<ApiResult<AdControlDO>>() {
        }, new ApiCallback<AdControlDO>() {
            @Override
            public void onSuccess(AdControlDO adc) {
                callback.onSuccess(adc);
            }

            @Override
            public void onFail(int code, String message) {
                // The code and message are dropped, so the caller learns only that the load
                // failed.
                callback.onFail();
            }

            // Left empty, so only onSuccess and onFail reach the caller.
            @Override
            public void onResult(ApiResult<AdControlDO> result) {
            }
        });
    }
}
