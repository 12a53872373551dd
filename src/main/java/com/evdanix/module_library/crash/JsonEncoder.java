package com.evdanix.module_library.crash;

import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * Turns a flattened field map (ObjectFieldFlattener) into the JSON text sent over the channel;
 * null values are kept as JSON null.
 */
public class JsonEncoder {
    public static String encode(Map<String, Object> map) {
        return new GsonBuilder().serializeNulls().create().toJson(map);
    }
}
