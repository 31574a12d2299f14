/*
 * Builds one shared OkHttp client and one Gson, and caches one Retrofit per base URL, so every
 * service made for the same host reuses that Retrofit. Each request passes first through the
 * header interceptor and then through the decrypting one.
 */
package com.evterel.component.network;

import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the app's Retrofit services: one OkHttp client that tells the backend the company of the
 * passenger's area and the passenger's token, and opens encrypted replies, and Gson that reads
 * empty longs as 0.
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    private final Map<String, Retrofit> retrofits = new HashMap<>();
    private final OkHttpClient client;
    private final Gson gson;

    private ApiClient() {
        // The header lambda reads the company id and the saved token on every request, so a token
        // stored after login is sent without rebuilding the client. When no token is saved, the
        // header is empty.
        client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("companyId", String.valueOf(EmUtil.getCompanyId()))
                        .header("token", XApp.getPreferences().getString("sp_token", ""))
                        .build()))
                .addInterceptor(new DecryptInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // The same adapter is registered for both boxed and primitive long, so fields of either
        // type go through it.
        LongTypeAdapter longTypeAdapter = new LongTypeAdapter();
        gson = new GsonBuilder()
                .registerTypeAdapter(Long.class, longTypeAdapter)
                .registerTypeAdapter(long.class, longTypeAdapter)
                .create();
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads asking for the same base URL share one Retrofit. Retrofit's
     * builder rejects a base URL that does not end in "/".
     */
    public synchronized <T> T createApi(String baseUrl, Class<T> service) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        // A new service proxy is made on each call; only the Retrofit is cached.
        return retrofit.create(service);
    }
}
