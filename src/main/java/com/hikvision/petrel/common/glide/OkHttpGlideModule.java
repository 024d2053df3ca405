package com.hikvision.petrel.common.glide;

import a.w;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.c.d_2;
import com.hikvision.petrel.common.net.HttpsUtils;

import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Glide配置
 */
public class OkHttpGlideModule implements com.bumptech.glide.e.a_2 {

    @Override
    public void a(Context context, f_2 builder) {
    }

    @Override
    public void a(Context context, e_2 glide) {
        HttpsUtils.SslParams sslParams = HttpsUtils.getSslParams();
        w okHttpClient = new w.a_2()
                .a(sslParams.sslSocketFactory, sslParams.trustManager)
                .a(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                })
                .a();
        glide.a(d_2.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }

}
