package com.privevia.network.api.smart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privevia.network.http.HttpRequest;
import com.privevia.user.payment.ThreadUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.sdk.base.util.Logger;

/**
 * Base of the API classes: turns a sent HttpRequest's JSON answer into an ApiResult and hands it
 * to an ApiCallback on the main thread.
 */
public class SmartRequester {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Waits for the request's answer off the main thread and parses it with the given type. An
     * unreachable server or an unreadable answer fails with ApiResult.CODE_NETWORK_ERROR.
     */
    protected <T> void fetchApi(final HttpRequest request, final TypeReference<ApiResult<T>> type,
                                final ApiCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<T> parsed;
                try {
                    parsed = JSON.parseObject(request.getResponse(), type);
                    if (parsed == null) {
                        parsed = new ApiResult<>(ApiResult.CODE_NETWORK_ERROR, "服务器无应答");
                    }
                } catch (Exception e) {
                    Logger.log("request failed: " + e);
                    parsed = new ApiResult<>(ApiResult.CODE_NETWORK_ERROR, "网络连接失败");
                }
                final ApiResult<T> result = parsed;
                ThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            callback.onSuccess(result.getData());
                        } else {
                            callback.onFail(result.getCode(), result.getMsg());
                        }
                        callback.onResult(result);
                    }
                });
            }
        });
    }
}
