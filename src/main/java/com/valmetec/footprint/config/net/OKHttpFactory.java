package com.valmetec.footprint.config.net;

import android.os.Build;
import android.util.Log;

import com.valmetec.footprint.util.SystemUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public enum OKHttpFactory {

    INSTANCE;

    /**
     * Both values are in seconds.
     */
    private static final int TIMEOUT_CONNECTION = 25;
    private static final int TIMEOUT_READ = 25;

    private final OkHttpClient okHttpClient;
    OKHttpFactory() {
        // 全局添加
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new UserInterceptor())
                .retryOnConnectionFailure(true)
                .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    /**
                     * 设置 User-Agent Header
                     */
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request userAgentRequest = chain.request()
                                .newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", getUserAgent())
                                .build();
                        return chain.proceed(userAgentRequest);
                    }
                })
                .build();
    }

    /**
     * Format is manufacturer-model-serial. If the serial lookup fails, the last part is the text
     * "null".
     */
    public static String getUniqueSerialNumber() {
        String serialNumber;
        String model = Build.MODEL;

        String manufacturer = Build.MANUFACTURER;

        serialNumber = new StringBuilder().append(manufacturer).append("-").append(model)
                .append("-").append(getSerialNumber()).toString();

        Log.d("详细序列号", serialNumber);
        return serialNumber;
    }

    /**
     * Reads ro.serialno through reflection. Returns null if the lookup throws.
     */
    public static String getSerialNumber() {
        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serialNumber;
    }

    private static String getUserAgent() {
        String versionName = SystemUtils.getVersionName();
        String systemModel = SystemUtils.getSystemModel();

        String userAgent =
                "Android" + "/"
                        + SystemUtils.getSystemVersion() + "/" + versionName + "/"   + SystemUtils.getDeviceBrand() + " "
                        + systemModel + "/" + SystemUtils.getBrandSystemVersion();

        StringBuffer out = new StringBuffer();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            // 非可打印 ASCII 字符转义为 \\uXXXX
            char c = userAgent.charAt(i);
            if (c > 31 && c < 127) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
