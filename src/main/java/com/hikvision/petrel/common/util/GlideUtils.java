package com.hikvision.petrel.common.util;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide.
 */
public class GlideUtils {

    private GlideUtils() {
    }

    /**
     * Loads a local image file into the view, showing the placeholder until it is decoded.
     *
     * @param path absolute file path
     */
    public static void loadImage(String path, @DrawableRes int placeholder, ImageView view) {
        Glide.with(view.getContext())
                .load(path)
                .placeholder(placeholder)
                .into(view);
    }

    /**
     * Cancels the view's pending load and frees what it holds.
     */
    public static void clearRequest(View view) {
        Glide.clear(view);
    }
}
