package com.privevia.user.api;

import app.common.base.context.AppContext;
import sdk.common.user.R;

/**
 * Where the backend is: the api_base_url setting (res/values/account.xml).
 */
public class ApiConfig {
    public static final String BASE_URL = AppContext.getInstance().getContext().getString(R.string.api_base_url);

    private ApiConfig() {
    }
}
