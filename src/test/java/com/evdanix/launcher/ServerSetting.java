package com.evdanix.launcher;

import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.retrofit.RetrofitHelper;

import stubserver.StubServer;

/**
 * Starts the stand-in server from stubs/ and points the app at it through the settings
 * AppConfigs reads (starkid.baseUrl, starkid.webUrl), and gives the app the server's RSA public key
 * (ApiCredentials.rsaPublicKey) to encrypt mobile numbers and passwords with.
 */
public final class ServerSetting {
    private static StubServer server;

    private ServerSetting() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("starkid.baseUrl", server.baseUrl());
        System.setProperty("starkid.webUrl", server.baseUrl() + "web/");
        ApiCredentials.rsaPublicKey = server.rsaPublicKey();
        RetrofitHelper.clearCurrentRetrofitInstance();
        return server;
    }
}
