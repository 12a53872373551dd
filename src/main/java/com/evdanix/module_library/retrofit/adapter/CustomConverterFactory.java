/*
 * Plugs Gson into Retrofit in both directions. Response converters reject a body that is not a
 * complete msgCode/msg/data envelope, or whose msgCode is nonzero, before mapping it. Request
 * converters write objects as UTF-8 JSON. One Gson instance is shared by every converter this
 * factory returns.
 */
package com.evdanix.module_library.retrofit.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class CustomConverterFactory extends Converter.Factory {


    public static CustomConverterFactory create() {
        // Uses Gson's default settings.
        return create(new Gson());
    }

    public static CustomConverterFactory create(Gson gson) {
        return new CustomConverterFactory(gson);
    }

    private final Gson gson;

    private CustomConverterFactory(Gson gson) {
        // Fails at construction, so a null Gson is reported here and not on the first request.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        // 自定义解析，判断errorcode, 决定是走error流程 error流程直接进入error处理函数
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Returned for every declared type, so every service method built with this factory gets
        // the envelope check; TypeToken keeps generic arguments such as a list element type.
        return new CustomResponseBodyConverterError<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new CustomRequestBodyConverterError<>(gson, adapter);
    }
}
