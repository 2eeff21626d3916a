/*
 * Builds the query for the backend's small-video list and passes it to the SmartRequester base
 * through fetchApi, together with the reply type and the caller's callback.
 */
package com.brilavio.tvproject.api;

import com.alibaba.fastjson.TypeReference;
import com.brilavio.tvproject.api.domain.SmallVideoDO;
import com.privevia.network.api.smart.ApiCallback;
import com.privevia.network.api.smart.ApiResult;
import com.privevia.network.api.smart.SmartRequester;
import com.privevia.network.http.HttpRequest;
import com.privevia.user.api.ApiConfig;

import java.util.List;

/**
 * The backend's small-video lists.
 */
public class VideoApi extends SmartRequester {
    public static final String VIDEO_URL = ApiConfig.BASE_URL + "/video";

    /**
     * One page (counted from 1) of at most size videos of the category.
     */
    public void fetchVideos(String category, int page, int size, ApiCallback<List<SmallVideoDO>> callback) {
        HttpRequest request = HttpRequest.create(VIDEO_URL + "/list");
        request.addParam("category", category);
        // Page and size go as decimal text; page 2 with size 6 asks for the seventh to twelfth
        // videos of the category.
        request.addParam("page", String.valueOf(page));
        request.addParam("size", String.valueOf(size));
        request.send();
        // The anonymous subclass keeps the generic reply type ApiResult<List<SmallVideoDO>> at
        // runtime, which a plain class literal cannot carry.
        fetchApi(request, new TypeReference<ApiResult<List<SmallVideoDO>>>() {
        }, callback);
    }
}
