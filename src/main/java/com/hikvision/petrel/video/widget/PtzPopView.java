package com.hikvision.petrel.video.widget;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.petrel.video.R;

/**
 * Pop-over of the landscape PTZ bar, holding the lens and preset controls. It looks like the
 * bubbles of PopOverHelper and may point its arrow any way; show and dismiss are reported to a
 * PtzPopViewDelegate instead of a PopViewDelegate.
 */
public class PtzPopView extends PopView {

    private PtzPopViewDelegate popViewCallback;

    public PtzPopView(ViewGroup parent, View contentView) {
        super(parent, contentView);
        setDrawArrowColor(getResources().getColor(R.color.pop_bg_color));
        setPaddingOffset(getResources().getDimensionPixelSize(com.hikvision.petrel.common.R.dimen.size_5dp));
        setArrowSize(getResources().getDimensionPixelSize(com.hikvision.petrel.common.R.dimen.size_40dp),
                getResources().getDimensionPixelSize(com.hikvision.petrel.common.R.dimen.size_20dp));
    }

    public void setPopViewCallback(PtzPopViewDelegate callback) {
        this.popViewCallback = callback;
    }

    /**
     * Size of the bubble, padding included.
     */
    public void setContentSize(Point size) {
        setContentSizeForViewInPopover(size);
    }

    public void show(View anchor, boolean canTouch) {
        show(anchor, ARROW_ANY, canTouch);
    }

    @Override
    protected void onShown() {
        if (popViewCallback != null) {
            popViewCallback.onPtzPopViewShow(this);
        }
    }

    @Override
    protected void onDismissed() {
        if (popViewCallback != null) {
            popViewCallback.onPtzPopViewDismiss(this);
        }
    }
}
