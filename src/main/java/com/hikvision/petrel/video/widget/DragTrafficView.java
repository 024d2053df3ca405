/*
 * A floating overlay that shows a traffic text and can be dragged by a finger within the screen.
 * On construction and on every configuration change, initScreenMetrics reads the display size,
 * subtracts the status-bar height and snaps the view to its edge position through moveToEdge.
 * Touch moves then shift it by the finger's incremental delta, clamped to those stored bounds. The
 * status-bar lookup goes through the Activity window, so the context has to be an Activity or the
 * cast in isFullScreen throws.
 */
package com.hikvision.petrel.video.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.petrel.common.util.DensityUtils;
import com.hikvision.petrel.common.util.ScreenUtils;
import com.hikvision.petrel.video.R;

public class DragTrafficView extends FrameLayout {

    private TextView trafficText;

    /**
     * Raw screen position of the last touch event, reset after each move so a move applies only
     * the delta since the previous event.
     */
    private float downRawX;
    private float downRawY;

    /**
     * Display width, and display height minus the status bar, in pixels; the bounds for edge
     * snapping and drag clamping.
     */
    private int screenWidth = 0;
    private int usableHeight = 0;

    public DragTrafficView(Context context) {
        super(context);
        // The view is not laid out yet, so getWidth() is 0 here and the first moveToEdge uses the
        // 148dp fallback in landscape.
        initScreenMetrics();
        initView();
    }

    public DragTrafficView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenMetrics();
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_drag_traffic_view, this);
        trafficText = (TextView) findViewById(R.id.show_text);
    }

    /**
     * 获取屏幕宽高组件
     */
    private void initScreenMetrics() {
        int statusBarHeight = getStatusBarHeight();
        Log.i("DragTrafficView", "DragTrafficView init(), status-bar height: " + statusBarHeight);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        // Height of phone screen except status bar.
        usableHeight = outMetrics.heightPixels - statusBarHeight;


        // Every metrics refresh, including the one after rotation, also puts the view back at its
        // edge position.
        moveToEdge();
    }

    public void setTraffic(String value) {
        trafficText.setText(value);
    }


    public void moveToEdge() {
        int destR = 0;
        int destV;
        // Landscape puts the view at the right edge, 40dp down; portrait puts it at the top-left
        // corner. E.g. a screen 1920 wide and a view 300 wide give x = 1620.
        if (ScreenUtils.isLandscape()) {
            if (getWidth() != 0) {
                destR = screenWidth - getWidth();
            } else {
                destR = screenWidth - DensityUtils.dp2px(148.0F);
            }
            destV = DensityUtils.dp2px(40.0F);
        } else {
            destV = 0;
        }

        ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", getX(), destR);
        ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", getY(), destV);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animX, animY);
        // Zero duration makes the set apply both target values at once, a plain jump.
        set.setDuration(0);
        set.start();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation swaps width and height, so the bounds are read again and the view is snapped to
        // the edge for the new orientation.
        initScreenMetrics();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for DOWN claims the gesture, so the later MOVE events still reach
                // this view although they return false.
                isHandled = true;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are previous minus current raw position, so subtracting them follows the
                // finger: raw y going from 500 to 530 gives offsetY -30 and moveToY = getY() + 30.
                float offsetX = downRawX - event.getRawX();
                float offsetY = downRawY - event.getRawY();
                float moveToY = getY() - offsetY;
                float moveToX = getX() - offsetX;

                // Y stays between the status-bar height and usableHeight minus the view height; x
                // stays between 0 and screenWidth minus the view width.
                if (moveToY < getStatusBarHeight()) {
                    moveToY = getStatusBarHeight();
                } else if (moveToY > usableHeight - getHeight()) {
                    moveToY = usableHeight - getHeight();
                }

                if (moveToX < 0) {
                    moveToX = 0;
                } else if (moveToX > screenWidth - getWidth()) {
                    moveToX = screenWidth - getWidth();
                }

                ObjectAnimator animOfY = ObjectAnimator.ofFloat(this, "y", getY(), moveToY);
                ObjectAnimator animOfX = ObjectAnimator.ofFloat(this, "x", getX(), moveToX);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animOfX, animOfY);
                set.setDuration(0);
                set.start();

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            default:
                break;
        }
        return isHandled;
    }

    /**
     * Get status bar height, if full-screen return 0.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        if (isFullScreen()) { //全屏
            return statusBarHeight;
        }
        // Looks up the platform's status_bar_height dimension; when it is not found the id is 0
        // and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 是否为全屏*
     * @return  true 为全屏，false 非全屏
     */
    private boolean isFullScreen() {
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        return (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
