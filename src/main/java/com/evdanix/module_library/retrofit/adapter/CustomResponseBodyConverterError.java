/*
 * Reads the whole body as a string, checks the envelope shape with org.json, checks the status
 * through CustomHttpStatus, then parses the same string again into T. Every rejection throws the
 * unchecked ServerException, with serverError set to true for a malformed body and to false for a
 * nonzero business code. Because the adapter reads the full text, T must model the entire
 * envelope, not only data.
 */
package com.evdanix.module_library.retrofit.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import retrofit2.Converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomResponseBodyConverterError<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    CustomResponseBodyConverterError(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body stream can be read only once, so this one string serves all three parses.
        String response = value.string();
        JSONObject jsonObject = null;
        try {
            // Text that is not a JSON object, including a JSON array, leaves jsonObject null and
            // is rejected just below.
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three keys must be present; for example {"msgCode":0,"msg":"ok"} has no data and
        // yields code -1. A data key set to null still counts as present.
        if (jsonObject == null || !jsonObject.has("msgCode") || !jsonObject.has("msg") || !jsonObject.has("data")) {
            value.close();
            // This message is the same text as HttpStatusConstant.SERVER_ERROR.
            throw new ServerException(-1, "Server return data parsing error", true);
        }
        // 首先解析code, 根据code判断是否的走error流程
        CustomHttpStatus status = gson.fromJson(response, CustomHttpStatus.class);
        // 服务器返回的code错误, 抛异常
        if (status.isCodeInvalid()) {
            value.close();
            // For example msgCode 1004 produces an exception whose isTokenExpired() returns true.
            throw new ServerException(status.getCode(), status.getMessage(), false);
        }

        // 解析原来的数据
        MediaType mediaType = value.contentType();
        // Uses the charset from Content-Type if it gives one; otherwise UTF-8.
        Charset charset = mediaType != null ? mediaType.charset(Util.UTF_8) : Util.UTF_8;
        InputStream inputStream = new ByteArrayInputStream(response.getBytes(charset));
        Reader reader = new InputStreamReader(inputStream, charset);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            // The body is closed whether the adapter returns or throws.
            value.close();
        }
    }
}
