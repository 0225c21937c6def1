package com.valmetec.footprint.config.net;

import android.text.TextUtils;

import com.valmetec.footprint.util.UserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        // The token is read on every request, so login and logout take effect without rebuilding
        // the client.
        String token = UserManager.getInstance().getToken();

        // With no token, the request goes out unchanged. Removing the header first keeps a single
        // Authorization value.
        if(!TextUtils.isEmpty(token)){
            Request newRequest = request.newBuilder()
                    .headers(request.headers())
                    .removeHeader("Authorization")
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
            return chain.proceed(newRequest);
        }

        return chain.proceed(request);
    }
}
