package com.valmetec.footprint.config.net;

import com.valmetec.footprint.config.UrlConfig;
import com.valmetec.footprint.config.net.converter.KrGsonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Single Retrofit instance. Every service shares the OkHttp client, its interceptors, the
 * converter and the RxJava adapter.
 */
public enum AiRetrofit {

    INSTANCE;

    private final Retrofit retrofit;

    AiRetrofit(){
        retrofit = new Retrofit.Builder()
                .client(OKHttpFactory.INSTANCE.getOkHttpClient())
                .baseUrl(UrlConfig.BASE_URL)
                .addConverterFactory(KrGsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public Retrofit getRetrofit(){
        return retrofit;
    }

    /**
     * Each call builds a new proxy for the service interface, backed by the same client.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
