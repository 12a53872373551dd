/*
 * Stand-in for Tencent COS's CosXmlService (COS is not served). The object host is the stand-in
 * server's file host, found through the system property starkid.baseUrl that the app's
 * AppConfigs reads: object KEY is <baseUrl>files/upload/KEY (without the property, the real host
 * https://BUCKET.cos.REGION.myqcloud.com/KEY, which can't be reached here). Uploads are PUT with
 * the COS request signature (q-sign-algorithm=sha1, HMAC-SHA1 of the temporary key) in
 * Authorization and the session token in x-cos-security-token; a presigned URL carries the same
 * signature in its query.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CosXmlService {
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;
    /**
     * One daemon thread runs every async upload, so uploads go strictly one after another, unlike
     * the SDK's pooled transfers.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CosXmlService");
        t.setDaemon(true);
        return t;
    });

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public void putObjectAsync(final CosXmlRequest request, final CosXmlResultListener listener) {
        executor.execute(() -> {
            try {
                CosXmlResult result = putObject((PutObjectRequest) request);
                if (!request.isCanceled()) listener.onSuccess(request, result);
            } catch (CosXmlClientException e) {
                if (!request.isCanceled()) listener.onFail(request, e, null);
            } catch (CosXmlServiceException e) {
                if (!request.isCanceled()) listener.onFail(request, null, e);
            }
        });
    }

    public CosXmlResult putObject(PutObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        SessionQCloudCredentials c = credentials();
        String url = objectUrl(request);
        try {
            // Reads the whole file into memory before sending it, where the SDK streams it from
            // disk.
            byte[] body = Files.readAllBytes(Paths.get(request.getSrcPath()));
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Authorization", sign("put", request.getCosPath(), c));
            conn.setRequestProperty("x-cos-security-token", c.getToken());
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            // The response body is never read, so a failure carries only the HTTP status and
            // reason phrase, not the error code from the service's XML error body as in the SDK.
            if (code / 100 != 2) throw new CosXmlServiceException(code, conn.getResponseMessage());
            CosXmlResult result = new CosXmlResult();
            result.httpCode = code;
            result.httpMessage = conn.getResponseMessage();
            result.accessUrl = url;
            result.eTag = conn.getHeaderField("ETag");
            conn.disconnect();
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException(10004, "upload failed: " + e.getMessage(), e);
        }
    }

    public String getPresignedURL(PresignedUrlRequest request) throws CosXmlClientException {
        SessionQCloudCredentials c = credentials();
        try {
            String[] parts = sign(request.getRequestMethod(), request.getCosPath(), c).split("&");
            StringBuilder query = new StringBuilder();
            for (String part : parts) {
                int eq = part.indexOf('=');
                query.append(query.length() == 0 ? "?" : "&").append(part, 0, eq + 1)
                        .append(URLEncoder.encode(part.substring(eq + 1), "UTF-8"));
            }
            return objectUrl(request) + query;
        } catch (IOException e) {
            throw new CosXmlClientException(10000, e.getMessage(), e);
        }
    }

    public void cancel(CosXmlRequest request) {
        // Only sets the flag. An upload already under way still runs to the end, and the flag just
        // stops putObjectAsync from calling the listener, whereas the SDK stops the transfer
        // itself.
        request.cancel();
    }

    private SessionQCloudCredentials credentials() throws CosXmlClientException {
        QCloudCredentials c = credentialProvider.getCredentials();
        if (!(c instanceof SessionQCloudCredentials)) throw new CosXmlClientException(10001, "no credentials", null);
        return (SessionQCloudCredentials) c;
    }

    private String objectUrl(CosXmlRequest request) {
        String key = request.getCosPath().startsWith("/") ? request.getCosPath().substring(1) : request.getCosPath();
        String base = System.getProperty("starkid.baseUrl");
        if (base != null) return base + (base.endsWith("/") ? "" : "/") + "files/upload/" + key;
        return (config.https ? "https" : "http") + "://" + request.getBucket() + ".cos." + config.region + ".myqcloud.com/" + key;
    }

    private static String sign(String method, String cosPath, SessionQCloudCredentials c) throws CosXmlClientException {
        try {
            String keyTime = c.getKeyTime();
            String path = cosPath.startsWith("/") ? cosPath : "/" + cosPath;
            String signKey = hex(hmac(c.getSecretKey().getBytes(StandardCharsets.UTF_8), keyTime));
            String httpString = method.toLowerCase() + "\n" + path + "\n\n\n";
            String toSign = "sha1\n" + keyTime + "\n" + hex(MessageDigest.getInstance("SHA-1")
                    .digest(httpString.getBytes(StandardCharsets.UTF_8))) + "\n";
            String signature = hex(hmac(signKey.getBytes(StandardCharsets.UTF_8), toSign));
            return "q-sign-algorithm=sha1&q-ak=" + c.getSecretId() + "&q-sign-time=" + keyTime + "&q-key-time=" + keyTime
                    + "&q-header-list=&q-url-param-list=&q-signature=" + signature;
        } catch (Exception e) {
            throw new CosXmlClientException(10000, "signing failed", e);
        }
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
