/*
 * Delivers one result of type T, or an error code with string resource.
 */
package com.hikvision.petrel.playlib.player;

import android.support.annotation.StringRes;

/**
 * 名称：ValueCallback
 * 描述：值回调，用于获取指定类型值的回调接口
 */

public interface ValueCallback<T> {

    void onResult(T t);

    void onError(int code, @StringRes int errorRes);
}
