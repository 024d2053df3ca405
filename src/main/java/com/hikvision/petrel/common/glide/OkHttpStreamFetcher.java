package com.hikvision.petrel.common.glide;

import a.ab;
import a.ac;
import a.w;
import a.z;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.a.c_2;
import com.bumptech.glide.load.c.d_2;
import com.hikvision.petrel.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Glide加载网络图片支持OkHttp
 */
public class OkHttpStreamFetcher implements c_2<InputStream> {
    private final w client;
    private final d_2 glideUrl;
    private InputStream responseStream;
    private ac response;

    public OkHttpStreamFetcher(w client, d_2 glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public InputStream a(g_2 priority) throws Exception {
        z.a_2 requestBuilder = new z.a_2();
        requestBuilder = requestBuilder.a(glideUrl.b());

        for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
            requestBuilder.b(headerEntry.getKey(), headerEntry.getValue());
        }

        z request = requestBuilder.a();
        ab response = client.a(request).a();
        this.response = response.g();
        if (!response.c()) {
            throw new IOException("Request failed with code: " + response.b());
        }

        long contentLength = this.response.b();
        responseStream = com.bumptech.glide.i.b_2.a(this.response.c(), contentLength);
        return responseStream;
    }

    @Override
    public void a() {
        try {
            if (responseStream != null) {
                responseStream.close();
            }
        } catch (IOException ignored) {
        }
        if (response != null) {
            IoUtils.closeQuietly(response);
        }
    }

    @Override
    public void c() {
        // Cancellation is not supported.
    }

    @Override
    public String b() {
        return glideUrl.d();
    }
}
