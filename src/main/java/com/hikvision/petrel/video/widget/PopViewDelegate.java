/*
 * Show and dismiss callbacks that PopOverHelper hands to its PopView.
 */
package com.hikvision.petrel.video.widget;

public interface PopViewDelegate {

    void onPopViewShow(PopView view);

    void onPopViewDismiss(PopView view);
}
