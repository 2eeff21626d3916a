package com.privevia.network.api.smart;

/**
 * What SmartRequester.fetchApi tells on the main thread: onSuccess with the answer's data or
 * onFail with its error code and message, then onResult with the whole answer.
 */
public interface ApiCallback<T> {
    void onSuccess(T data);

    void onFail(int code, String message);

    void onResult(ApiResult<T> result);
}
