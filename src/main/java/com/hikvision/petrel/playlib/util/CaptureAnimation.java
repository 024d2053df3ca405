package com.hikvision.petrel.playlib.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 抓图闪光动画
 * <p>
 * The cover image (the window's white flash view) is shown fully opaque and faded out, then hidden
 * again, like a camera flash over the picture.
 */
public class CaptureAnimation {

    /**
     * 闪光时长(毫秒)
     */
    private static final long DURATION = 300;

    private CaptureAnimation() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Starts the flash on coverImage. A null view is ignored. Must run on the main thread.
     */
    public static void start(final ImageView coverImage) {
        if (coverImage == null) {
            return;
        }
        coverImage.clearAnimation();
        coverImage.setVisibility(View.VISIBLE);

        AlphaAnimation flash = new AlphaAnimation(1.0f, 0.0f);
        flash.setDuration(DURATION);
        flash.setFillAfter(false);
        flash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        coverImage.startAnimation(flash);
    }
}
