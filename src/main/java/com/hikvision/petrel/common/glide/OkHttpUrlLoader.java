package com.hikvision.petrel.common.glide;

import a.w;

import android.content.Context;

import com.bumptech.glide.load.a.c_2;
import com.bumptech.glide.load.c.d_2;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;

import java.io.InputStream;

/**
 * Glide加载网络图片支持OkHttp
 */
public class OkHttpUrlLoader implements l<d_2, InputStream> {

    private final w client;

    /**
     * The default factory for {@link OkHttpUrlLoader OkHttpUrlLoaders}.
     */
    public static class Factory implements m<d_2, InputStream> {
        private static volatile w internalClient;
        private w client;

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            this(getInternalClient());
        }

        private static w getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new w();
                    }
                }
            }
            return internalClient;
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(w client) {
            this.client = client;
        }

        @Override
        public l<d_2, InputStream> a(Context context, com.bumptech.glide.load.c.c_2 multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }

    /**
     * Constructor for a ModelLoader that uses the provided {@link w} to load data.
     *
     * @param client this is typically an instance of {@code OkHttpClient}.
     */
    public OkHttpUrlLoader(w client) {
        this.client = client;
    }

    @Override
    public c_2<InputStream> a(d_2 model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }
}
