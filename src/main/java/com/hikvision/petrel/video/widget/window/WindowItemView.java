package com.hikvision.petrel.video.widget.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * One window of a WindowGroup; the preview and playback windows extend it. The group places it by
 * its serial, the window's position counted over all pages (0 is the first cell of the first
 * page), and keeps its screen index, the page that position falls on in the current window mode.
 * Dragging one window onto another swaps their serials.
 */
public class WindowItemView extends FrameLayout {

    public interface OnWindowSelectedListener {
        /**
         * Called on the window that lost the selection with false, then on the new one with true.
         */
        void onWindowSelected(WindowItemView itemView, boolean selected);
    }

    private OnWindowSelectedListener onWindowSelectedListener;
    private int windowSerial;
    private int screenIndex;
    /**
     * Whether the lift and drop of a drag are animated on this window.
     */
    private boolean animationEnabled = true;

    public WindowItemView(Context context) {
        super(context);
    }

    public WindowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWindowSelectedListener(OnWindowSelectedListener listener) {
        this.onWindowSelectedListener = listener;
    }

    public int getWindowSerial() {
        return windowSerial;
    }

    void setWindowSerial(int windowSerial) {
        this.windowSerial = windowSerial;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /**
     * Selects this window in its group, as a tap on it does. Buttons inside the window take the
     * tap themselves and call this.
     */
    public void performWindowClick() {
        ViewParent parent = getParent();
        if (parent instanceof WindowGroup) {
            ((WindowGroup) parent).selectItem(this);
        }
    }

    /**
     * The preview window's name for performWindowClick.
     */
    public void hideControls() {
        performWindowClick();
    }

    void dispatchWindowSelected(boolean selected) {
        if (onWindowSelectedListener != null) {
            onWindowSelectedListener.onWindowSelected(this, selected);
        }
    }
}
