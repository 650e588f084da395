package com.norbenex.tangrampixabayclient.rest.retrofit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Pixabay client. The system properties pixabay.url (the API's address) and
 * pixabay.key (the Pixabay key, sent as "key" with every call) are read on each build.
 */
public class API {
    public static Retrofit getApi() {
        String key = System.getProperty("pixabay.key", "");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().addQueryParameter("key", key).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("pixabay.url", "https://pixabay.com/api/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
