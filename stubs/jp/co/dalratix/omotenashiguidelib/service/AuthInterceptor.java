// Stand-in for the guide SDK's missing API authentication. The real signing scheme is not in the first
// commit: this one sends the app id, a timestamp and an HMAC-SHA256 (secret key) of
// "METHOD\npath\ntimestamp" on each request to the API host.
package jp.co.dalratix.omotenashiguidelib.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    private final String appId;
    private final String secretKey;
    private final HttpUrl baseUrl;

    public AuthInterceptor(String appId, String secretKey, String baseUrl) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.baseUrl = HttpUrl.get(baseUrl);
    }

    public static String sign(String secretKey, String method, String path, String timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((method + "\n" + path + "\n" + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!request.url().host().equals(baseUrl.host()) || request.url().port() != baseUrl.port()) {
            return chain.proceed(request);
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return chain.proceed(request.newBuilder()
                .header("X-App-Id", appId)
                .header("X-Timestamp", timestamp)
                .header("X-Signature", sign(secretKey, request.method(), request.url().encodedPath(), timestamp))
                .build());
    }
}
