package com.project.materialmessaging.mms;

import com.project.materialmessaging.managers.ConfigValuesManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods to be used for performing HTTP operations.
 */
public class HttpUtilsLegacy {
    private static final String HDR_KEY_ACCEPT = "Accept";
    private static final String HDR_KEY_ACCEPT_LANGUAGE = "Accept-Language";

    private static final String HDR_VALUE_ACCEPT =
            "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic";
    private static final String USER_AGENT = "User-Agent";
    private static final String X_WAP_PROFILE = "x-wap-profile";
    private static final String ACCEPT_LANG_FOR_US_LOCALE = "en-US";
    /**
     * One client is shared by every call, so a proxy set for one request stays on it for later
     * requests too.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Media type sent with every POST body.
     */
    public static final MediaType POST_MEDIA_TYPE = MediaType.parse("application/vnd.wap.mms-message; charset=utf-8");

    /**
     * Method selectors for httpConnection; any other value leaves the builder at its default
     * method.
     */
    public static final int HTTP_POST_METHOD = 1;
    public static final int HTTP_GET_METHOD = 2;

    // Two-minute connect and read timeouts.
    static {
        client.setConnectTimeout(120000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(120000, TimeUnit.MILLISECONDS);
    }


    private HttpUtilsLegacy() {
        // Prevents instantiation of this helper class.
    }

    /**
     * A helper method to send or retrieve data through HTTP protocol.
     * @param url The URL to connect to
     * @param pdu The data to be POST through HTTP, will be null if data is to be retrieved
     * @param method Whether this should be an HTTP GET or POST
     * @param isProxySet If proxy is set
     * @param proxyHost IP address of proxy host
     * @param proxyPort Port of proxy host
     * @return A byte array which contains data retrieved from network.
     * @throws InvalidResponseCode If status code is not 200 nor 302.
     * @throws IOException          If some I/O error occurs.
     */
    public static byte[] httpConnection(String url, byte[] pdu, int method, boolean isProxySet, String proxyHost, int proxyPort)
            throws InvalidResponseCode, IOException {

        // Fails fast before any header or proxy work is done.
        if (url == null) {
            throw new IllegalArgumentException("URL must not be null.");
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        // Create a request OBJECT
        switch (method)
        {
            // A null pdu with POST is handed straight to RequestBody.create.
            case HTTP_POST_METHOD: builder.post(RequestBody.create(POST_MEDIA_TYPE, pdu)); break;
            case HTTP_GET_METHOD: builder.get(); break;
        }

        builder.addHeader(HDR_KEY_ACCEPT, HDR_VALUE_ACCEPT);
        builder.addHeader(HDR_KEY_ACCEPT_LANGUAGE, ACCEPT_LANG_FOR_US_LOCALE);

        // UA profile URL and user agent come from the carrier config values
        builder.addHeader(X_WAP_PROFILE, ConfigValuesManager.sInstance.getCarrierConfigValues().getString("uaProfUrl"));
        builder.addHeader(USER_AGENT, ConfigValuesManager.sInstance.getCarrierConfigValues().getString("userAgent"));

        Response response;

        // If the proxy is set - lets change the client object
        if (isProxySet)
            client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));

        Request request = builder.build();

        // Blocking call; must not run on the main thread and can take up to the two-minute
        // timeouts.
        response = client.newCall(request).execute();

        // Uses the network response, so a 302 counts as success and is not followed as a redirect.
        int statusCode = response.networkResponse().code();

        // Only 200 and 302 count as success
        if (statusCode != 200 && statusCode != 302) {
            String errorMessage = response.networkResponse().message();
            throw new InvalidResponseCode(errorMessage);
        }

        // The body is read whole into memory.
        return response.body().bytes();
    }

    /**
     * Thrown when the HTTP response code is neither 200 nor 302.
     */
    public static class InvalidResponseCode extends Exception {

        public InvalidResponseCode(String message) {
            super(message);
        }
    }
}
