package com.hikvision.petrel.video.data;

/**
 * 数据获取的调用接口
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    /**
     * code is 0 when the failure carries only a message and no server code.
     */
    void onError(int code, String msg);
}
