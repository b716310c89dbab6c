/*
 * Each factory method builds a fresh OkHttpClient and Retrofit instance for the given base URL,
 * with fastjson conversion and an RxJava call adapter. The token variants add an interceptor that
 * reads the token from ConfigStorage on every request. A login or logout after the api is created
 * therefore takes effect without rebuilding it.
 */
package com.melterio.music.dance.network.networkframe.net.rx;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.melterio.music.dance.network.ConfigStorage;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the Retrofit api for a base URL: plain, or with the logged-in user's token header.
 */
public class RxService {

    public static <T> T createBasicApi(Class<T> clazz, String baseUrl) {
        return create(clazz, baseUrl, new OkHttpClient.Builder(), false);
    }

    public static <T> T createApiFor(Class<T> clazz, String baseUrl) {
        return create(clazz, baseUrl, new OkHttpClient.Builder(), true);
    }

    public static <T> T createApiUploadFor(Class<T> clazz, String baseUrl) {
        // Upload client whose 120-second write timeout is longer than OkHttp's 10-second default,
        // so large bodies have time to send.
        return create(clazz, baseUrl, new OkHttpClient.Builder().writeTimeout(120, TimeUnit.SECONDS), true);
    }

    private static <T> T create(Class<T> clazz, String baseUrl, OkHttpClient.Builder client, boolean withToken) {
        if (withToken) {
            client.addInterceptor(chain -> {
                String token = ConfigStorage.getInstance().getToken();
                Request request = chain.request();
                // With no stored token the request goes out unchanged, without an empty header.
                if (token != null) {
                    // header replaces any token header already on the request instead of adding a
                    // second one.
                    request = request.newBuilder().header("token", token).build();
                }
                return chain.proceed(request);
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(clazz);
    }
}
