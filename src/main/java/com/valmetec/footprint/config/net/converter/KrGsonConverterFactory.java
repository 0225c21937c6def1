package com.valmetec.footprint.config.net.converter;

import retrofit2.converter.gson.GsonConverterFactory;

public class KrGsonConverterFactory {

    public static GsonConverterFactory create() {
        return GsonConverterFactory.create();
    }
}
