package com.hikvision.petrel.playlib.player;

import android.support.annotation.StringRes;

/**
 * 名称：LocalPlayCallback
 * 描述：监听并回调自由播放器的状态
 */

public interface LocalPlayCallback {

    /**
     * 正常播放情形下（未发生异常前）接收不同的回调事件
     *
     * @param event 事件标识
     */
    void onEvent(int event);

    /**
     * 包括视频播放异常在内的各种导致播放逻辑未走完的情形的回调
     *
     * @param code     错误的code标识
     * @param errorRes 错误的描述资源
     */
    void onError(int code, @StringRes int errorRes);

    /**
     * 视频首次显示的时的回调
     */
    void onFirstFrame();

}
