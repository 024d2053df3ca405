package com.hikvision.petrel.common.base;

/**
 * Presenter side of an MVP pair: the view calls onTrigger when the presenter should start its
 * work (for example when the screen resumes).
 */
public interface ActionCallback {

    void onTrigger();
}
