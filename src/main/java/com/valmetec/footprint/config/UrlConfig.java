package com.valmetec.footprint.config;

import com.valmetec.footprint.util.DeviceUtil;

public interface UrlConfig {

    /**
     * Overridable with the system property footprint.baseUrl. The trailing slash is required,
     * because Retrofit rejects a base URL that does not end in "/".
     */
    String BASE_URL = System.getProperty("footprint.baseUrl", "https://footprint.example/");

    //图片验证码
    String PIC_CODE_URL =  BASE_URL +
            "api/portal/getCaptcha?captchaId=" + DeviceUtil.getDeviceId();
}
