package com.hikvision.petrel.playlib.player;

/**
 * A single-method listener that receives each progress update as a long.
 */
public interface ProgressCallback {

    /**
     * 进度更新回调
     *
     * @param progress 进度值
     */
    void onProgress(long progress);
}
