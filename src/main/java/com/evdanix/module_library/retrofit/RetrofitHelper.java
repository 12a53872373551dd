/*
 * Builds and caches one shared Retrofit for the app's base URL, and also offers a fresh, uncached
 * Retrofit that has no custom converter. getInstance runs the private constructor lazily, and that
 * constructor assigns the static field as a side effect. clearCurrentRetrofitInstance nulls the
 * field, so the next getInstance rebuilds with the current base URL and debug setting. Both paths
 * share getClient, which adds the header and signature interceptor and, in debug builds, full body
 * logging.
 */
package com.evdanix.module_library.retrofit;

import android.content.Context;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.retrofit.adapter.CustomConverterFactory;
import com.evdanix.module_library.retrofit.interceptor.RxInterceptor;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.UserInfoStore;
import com.google.gson.GsonBuilder;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class RetrofitHelper {

    /**
     * Shared cache that only the constructor writes and only clearCurrentRetrofitInstance resets.
     */
    private static Retrofit mRetrofit = null;
    /**
     * Timeouts are in milliseconds, so 30 * 1000 is 30 seconds for each of connect, read and
     * write.
     */
    private static long connectTimeout = 30 * 1000;
    private static long readTimeout = 30 * 1000;
    private static long writeTimeout = 30 * 1000;

    private RetrofitHelper(Context context) {
        // The constructor exists only for this assignment; getInstance discards the object it
        // creates. The converter checks the msgCode envelope of every response and throws
        // ServerException when the code is nonzero.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(AppConfigs.getBaseUrl())
                .client(getClient(context))
                .addConverterFactory(CustomConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static Retrofit getInstance(Context context) {
        if (mRetrofit == null) {
            new RetrofitHelper(context);
        }
        return mRetrofit;
    }

    public static void clearCurrentRetrofitInstance() {
        if (mRetrofit != null) {
            mRetrofit = null;
        }
    }

    /**
     * Builds a new instance on each call, with no converter factory added, so responses skip the
     * envelope check; service methods then need types Retrofit handles by itself, such as
     * ResponseBody.
     */
    public static Retrofit getOriginRequest(Context context) {
        return new Retrofit.Builder()
                .baseUrl(AppConfigs.getBaseUrl())
                .client(getClient(context))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }


    private static OkHttpClient getClient(Context context) {
        //设置拦截器
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
        // OkHttp runs application interceptors in the order they are added, so the logger below
        // sees the request after this interceptor has added the token and signature headers.
        builder.addInterceptor(new RxInterceptor());
        if (AppConfigs.isDebug()) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> {
                LogUtil.logRetrofit(message);
            });
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
            // Prints the current token, but only in debug builds.
            LogUtil.logInfo("curToken",UserInfoStore.getToken());
        }
        return builder.build();
    }
}
