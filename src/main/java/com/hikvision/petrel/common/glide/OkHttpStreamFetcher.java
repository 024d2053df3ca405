/*
 * Fetches one image for Glide with a blocking OkHttp call. loadData builds a request from the
 * GlideUrl's address and headers, executes it on the calling thread and wraps the response body in
 * a ContentLengthInputStream. The stream and body are kept in fields so that cleanup can close
 * both after Glide has consumed the data.
 */
package com.hikvision.petrel.common.glide;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.hikvision.petrel.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Glide加载网络图片支持OkHttp
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    /**
     * Both fields are set by loadData and closed by cleanup, so one instance serves one request at
     * a time.
     */
    private InputStream responseStream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = requestBuilder.url(glideUrl.toStringUrl());

        // Copies every header attached to the GlideUrl; addHeader appends values instead of
        // replacing them.
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        // The body is saved before the status check, so cleanup can still close it when a non-2xx
        // response triggers the exception below.
        this.responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        // contentLength() is -1 when the response declares no length.
        long contentLength = this.responseBody.contentLength();
        responseStream = com.bumptech.glide.util.ContentLengthInputStream.obtain(this.responseBody.byteStream(), contentLength);
        return responseStream;
    }

    @Override
    public void cleanup() {
        // Closes the wrapping stream first and ignores its errors, then closes the body quietly,
        // so a failure in one close does not skip the other.
        try {
            if (responseStream != null) {
                responseStream.close();
            }
        } catch (IOException ignored) {
        }
        if (responseBody != null) {
            IoUtils.closeQuietly(responseBody);
        }
    }

    @Override
    public void cancel() {
        // Cancellation is not supported.
    }

    @Override
    public String getId() {
        // Using the URL's cache key means requests for the same URL share Glide cache entries.
        return glideUrl.getCacheKey();
    }
}
