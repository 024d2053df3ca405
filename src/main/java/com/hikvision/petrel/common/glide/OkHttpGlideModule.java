/*
 * Plugs an OkHttp-backed loader into Glide so that GlideUrl models are fetched as InputStreams
 * through an OkHttpClient built with the SSL socket factory and trust manager from HttpsUtils.
 * applyOptions leaves the builder defaults unchanged, so only network fetching is altered.
 */
package com.hikvision.petrel.common.glide;

import okhttp3.OkHttpClient;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.hikvision.petrel.common.net.HttpsUtils;

import java.io.InputStream;

/**
 * Glide配置
 */
public class OkHttpGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        HttpsUtils.SslParams sslParams = HttpsUtils.getSslParams();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager)
                .build();
        // Registering for the GlideUrl to InputStream pair makes Glide use this factory's loader
        // for URL image requests in place of its built-in one.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }

}
