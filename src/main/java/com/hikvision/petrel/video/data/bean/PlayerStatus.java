/*
 * Groups five int player states.
 */
package com.hikvision.petrel.video.data.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放器状态
 */

public class PlayerStatus {


    /**
     * idle:空闲 loading:加载中 playing:正在播放 fail:播放失败 stop:停止播放
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    /**
     * Values run from 1 to 5, leaving 0 unused. The Status annotation has SOURCE retention and no
     * members, so nothing checks that an int is one of these.
     */
    public static final int IDLE = 1;
    public static final int LOADING = 2;
    public static final int PLAYING = 3;
    public static final int FAIL = 4;
    public static final int STOP = 5;
}
