/*
 * Show and dismiss callbacks that receive a PtzPopView instead of a PopView.
 */
package com.hikvision.petrel.video.widget;

public interface PtzPopViewDelegate {

    void onPtzPopViewShow(PtzPopView view);

    void onPtzPopViewDismiss(PtzPopView view);
}
