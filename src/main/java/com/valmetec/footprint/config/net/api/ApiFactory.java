package com.valmetec.footprint.config.net.api;

import com.valmetec.footprint.config.net.AiRetrofit;

public class ApiFactory {

    public static UserAPI userAPI() {
        return AiRetrofit.INSTANCE.create(UserAPI.class);
    }
}
