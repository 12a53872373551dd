/*
 * Adds token, device, client, version, time and signature headers to every outgoing request. The
 * signed parameters are collected in a TreeMap: clientType, requestTime, each non-null query
 * parameter, and for POST the fields of a form body or of form-typed multipart parts. Because of
 * the TreeMap, FileNameUtils.buildSignature always sees the keys in sorted order. The same
 * requestTime string goes into both the signature and its header, so the two match.
 */
package com.evdanix.module_library.retrofit.interceptor;

import android.os.Build;

import com.evdanix.module_library.utils.FileNameUtils;
import com.evdanix.module_library.utils.UserInfoStore;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RxInterceptor implements Interceptor {

    private final static String ANDROID = "Android";
    private final static String TOKEN = "token";
    private final static String CLIENT_TYPE = "clientType";
    private final static String SIGNATURE = "signature";
    private final static String APP_VERSION = "appVersion";
    private final static String REQUEST_TIME = "requestTime";
    private final static String DEVICE_NAME = "deviceName";
    private final static String DEVICE_MODEL = "deviceModel";

    private final static String METHOD_POST = "POST";

    private static String mDeviceName;
    private static String mDeviceModel;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Brand and model are read once into static fields and reused for every later request, by
        // any instance.
        if (mDeviceName == null) {
            mDeviceName = Build.BRAND;
        }
        if (mDeviceModel == null) {
            mDeviceModel = Build.MODEL;
        }
        //请求时间
        String requestTime = String.valueOf(System.currentTimeMillis());
        // Request.Builder.header throws on a null value, so the chain below needs a non-null
        // token.
        String token = UserInfoStore.getToken();
        //参数
        TreeMap<String, String> params = new TreeMap<>();
        params.put(CLIENT_TYPE, ANDROID);
        params.put(REQUEST_TIME,requestTime);

        Request request = chain.request();
        HttpUrl url = request.url();
        // For example ?b=2&a=1&flag adds a=1 and b=2; flag has a null value and is skipped.
        for (int i = 0; i < url.querySize(); i++) {
            String value = url.queryParameterValue(i);
            if (value == null) {
                continue;
            }
            params.put(url.queryParameterName(i), value);
        }

        // Only POST bodies are read; the bodies of PUT and other methods add nothing to the
        // signature.
        if (METHOD_POST.equals(request.method())) {
            if (request.body() instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody) request.body();
                for (int i = 0; i < multipartBody.parts().size(); i++) {
                    RequestBody requestBody = multipartBody.part(i).body();
                    // Multipart parts that are not FormBody, such as file parts, are left out of
                    // the signature.
                    if (requestBody instanceof FormBody) {
                        pickFormBodyParameters((FormBody) requestBody, params);
                    }
                }
            } else if (request.body() instanceof FormBody) {
                pickFormBodyParameters((FormBody) request.body(), params);
            }
        }

        //添加头部
        return chain.proceed(request.newBuilder()
                .header(TOKEN, token)
                .header(DEVICE_NAME, URLEncoder.encode(mDeviceName, "UTF-8"))
                .header(DEVICE_MODEL, URLEncoder.encode(mDeviceModel, "UTF-8"))
                .header(CLIENT_TYPE, ANDROID)
                .header(APP_VERSION, "2.3.1.8")
                .header(SIGNATURE, FileNameUtils.buildSignature(params))
                .header(REQUEST_TIME,requestTime)
                .build());
    }

    /**
     * @param useUrl   post请求再实体中的参数如: a=1&b=1&c=1 拿取发送到服务器的a=1.........
     * @param requestMap
     */
    private void pickFormBodyParameters(FormBody useUrl, TreeMap<String, String> requestMap) {
        // FormBody.value returns decoded values, so the signature uses decoded text; for example
        // a=1&b=1 adds a→1 and b→1, and a repeated name keeps its last value.
        for (int i = 0; i < useUrl.size(); i++) {
            String value = useUrl.value(i);
            requestMap.put(useUrl.name(i), value);
        }
    }

}
