/*
 * Turns raw touches into pan-tilt direction and zoom commands and shows each one through the
 * inherited arrow animations. With one finger, screen coordinates are tracked, and each stretch of
 * at least 30 px is turned by getAngle into a 0-7 direction that goes to ArrowActionListener and,
 * through getArrowCode and updateGesture, to the arrows. A second finger switches to multi-finger
 * mode, which stops any running arrow. When the last finger lifts, the spacing of the last two
 * fingers at down and at lift decides zoom in or out for ZoomActionListener. Listeners and the
 * GestureDetector are optional and null-checked.
 */
package com.hikvision.petrel.playlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

public class PTZGestureCommandView extends PTZGestureAnimationView {

    /**
     * 点击超时时长
     */
    public static long CLICK_TIMEOUT = 200;

    /**
     * 按下坐标
     */
    private float[] downPosition = new float[2];
    /**
     * 当前坐标
     */
    private float[] currentPosition = new float[2];
    /**
     * 当前动作方向
     */
    private int currentDirection = -1;
    /**
     * 按下时间
     */
    private long downTime = -1;
    /**
     * 多指操作模式
     */
    private boolean multiMode = false;
    /**
     * 云台动作监听
     */
    private ArrowActionListener arrowListener;
    /**
     * 箭头动画触发
     */
    private boolean arrowActive = false;
    /**
     * 缩放监听
     */
    private ZoomActionListener zoomListener;
    /**
     * 多指触控时保存的有效触摸点
     */
    private SparseArray<TouchPoint> touchPoints = new SparseArray<>();
    /**
     * 手势检测器
     */
    private GestureDetector gestureDetector;

    /**
     * 最后的两个点
     */
    private TouchPoint lastPointA,lastPointB;

    /**
     * 是否允许触摸的标志位
     */
    private boolean allowTouch = true;

    public PTZGestureCommandView(Context context) {
        super(context);
    }

    public PTZGestureCommandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PTZGestureCommandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // index and pointerId name the finger that went down or up in this event; the pointer
        // bookkeeping below uses them only for down and up actions.
        int pointerCount = event.getPointerCount();
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        //手势检测器处理
        if (gestureDetector != null) {
            // The detector is fed every event, even while touch is disallowed.
            gestureDetector.onTouchEvent(event);
        }

        // Returning false for ACTION_DOWN makes Android deliver no further events of that gesture
        // to this view.
        if (!allowTouch) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:{
                // Per-finger points use view-relative getX/getY, while the single-finger path uses
                // raw screen coordinates; each path only compares distances within its own system.
                TouchPoint tp = new TouchPoint(pointerId);
                tp.setDownPosition(event.getX(index), event.getY(index));
                touchPoints.put(pointerId, tp);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                // With two fingers tracked, the lifting one becomes lastPointA; with one left, it
                // becomes lastPointB. So with three fingers, only the last two to lift are kept.
                TouchPoint tp = touchPoints.get(pointerId);
                tp.setCurrentPosition(event.getX(index), event.getY(index));
                if (touchPoints.size() == 2) {
                    lastPointA = tp;
                } else if (touchPoints.size() == 1) {
                    lastPointB = tp;
                }

                touchPoints.remove(pointerId);
                break;
            }
        }
        // Any event with two or more pointers, a MOVE included, enters multi-finger mode. An arrow
        // the first finger started is reported stopped with click false and cleared, so panning
        // and zooming never run together.
        if (pointerCount >= 2) {
            setMultiMode(true);
            if (arrowActive) {
                if (arrowListener != null) {
                    arrowListener.onArrowAction(currentDirection, 4, true, false);
                }
                updateGesture(getArrowCode(currentDirection), true);
                arrowActive = false;
            }
        }
        if (isMultiMode()) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The parent took the gesture: no zoom, and no finger stays tracked.
                    setMultiMode(false);
                    touchPoints.clear();
                    break;
                default: {
                    // The count is 1 only on the final ACTION_UP, because a POINTER_UP still
                    // counts the lifting finger. By then lastPointA and lastPointB hold the last
                    // two lifted fingers.
                    if (1 == event.getPointerCount()) {
                        setMultiMode(false);
                        double oldDist = getDistance(lastPointA.getDownPosition(), lastPointB.getDownPosition());
                        double newDist = getDistance(lastPointA.getCurrentPosition(), lastPointB.getCurrentPosition());
                        // Example: fingers that went down 100 px apart and lifted 160 px apart
                        // give zoom in; equal spacing counts as zoom out.
                        boolean zoomIn = newDist > oldDist;
                        if (zoomListener != null) {
                            zoomListener.onZoomChanged(zoomIn);
                        }
                        if (zoomIn) {
                            updateGesture(11, false);
                            // The zoom arrows stay for 1000 ms, then are hidden and onZoomFinished
                            // follows.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateGesture(11, true);

                                    if (zoomListener != null) {
                                        zoomListener.onZoomFinished();
                                    }
                                }
                            }, 1000);
                        } else {
                            updateGesture(12, false);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateGesture(12, true);

                                    if (zoomListener != null) {
                                        zoomListener.onZoomFinished();
                                    }
                                }
                            }, 1000);
                        }
                    }
                    break;
                }
            }
        } else {
            // getAction is compared unmasked here, which is enough because pointer-down and
            // pointer-up events always carry two or more pointers and so have already switched to
            // multi-finger mode.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates keep the measured travel independent of where this
                    // view sits or moves.
                    downPosition[0] = event.getRawX();
                    downPosition[1] = event.getRawY();
                    currentPosition[0] = event.getRawX();
                    currentPosition[1] = event.getRawY();

                    // -1 means no direction yet, so the first qualifying move always counts as a
                    // new direction.
                    currentDirection = -1;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Example: a lift 150 ms after the down, with an arrow showing, is a click, so
                    // the listener gets click true and the arrow stays for another second.
                    // ACTION_CANCEL is timed the same way.
                    boolean isClick = System.currentTimeMillis() - downTime < CLICK_TIMEOUT;
                    if (arrowActive) {
                        //云台控制事件回调
                        if (arrowListener != null) {
                            arrowListener.onArrowAction(currentDirection, 4, true, isClick);
                        }
                        if (isClick) {
                            // The arrow of this touch, not of one that starts within the second.
                            final int direction = currentDirection;
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateGesture(getArrowCode(direction), true);
                                }
                            }, 1000);
                        } else {
                            updateGesture(getArrowCode(currentDirection), true);
                        }
                        arrowActive = false;
                    } else {
                        // A touch that never travelled 30 px plays the click sound, and so does a
                        // cancelled one.
                        playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentPosition[0] = event.getRawX();
                    currentPosition[1] = event.getRawY();
                    // The angle (0 to 2π, clockwise from right on screen) plus π/8 is split into
                    // sectors of π/4, so each direction covers 22.5° either side. The modulo folds
                    // angles just under 2π back to 0, which is right. Example: 30 px right and 30
                    // px down gives π/4, and (π/4 + π/8) / (π/4) = 1.5, so the direction is 1,
                    // right-down.
                    if (getDistance(downPosition, currentPosition) >= 30.0) {
                        //计算箭头方向
                        int arrowDirection = (int) ((getAngle(downPosition, currentPosition) + Math.PI / 8) % (2 * Math.PI) / (Math.PI / 4));

                        //新的方向触发
                        if (currentDirection != arrowDirection) {
                            // The listener hears only changes of direction, with stop false;
                            // steady motion one way sends nothing more.
                            if (arrowListener != null) {
                                arrowListener.onArrowAction(arrowDirection, 4, false, false);
                            }
                            currentDirection = arrowDirection;
                            //更新云台手势
                            updateGesture(getArrowCode(currentDirection), false);
                            arrowActive = true;
                        }
                        // The reference point moves whenever the threshold is met, even with no
                        // change, so the direction reflects the latest 30 px of motion, not the
                        // whole drag.
                        downPosition[0] = currentPosition[0];
                        downPosition[1] = currentPosition[1];
                    }
                    break;
            }
        }
        return true;
    }

    //获取夹角
    private double getAngle(float[] s, float[] e) {
        // asin of |dy| / distance gives the angle to the horizontal in 0 to π/2, and the quadrant
        // tests place it in 0 to 2π clockwise from right, as screen y grows downward. Example:
        // straight up (dx 0, dy below 0) takes the third branch, π + π/2 = 3π/2. Equal points make
        // diff zero and the result NaN; onTouchEvent calls this only at 30 px or more apart.
        double angle;
        double diff = getDistance(s, e);
        angle = Math.asin(Math.abs(e[1] - s[1]) / diff);

        if (e[0] > s[0] && e[1] >= s[1]) {
            //夹角不变
        } else if (e[0] > s[0] && e[1] < s[1]) {
            angle = 2 * Math.PI - angle;
        } else if (e[0] <= s[0] && e[1] < s[1]) {
            angle = Math.PI + angle;
        } else if (e[0] <= s[0] && e[1] >= s[1]) {
            angle = Math.PI - angle;
        }
        return angle;
    }

    //获取距离
    private float getDistance(float[] s, float[] e) {
        float dx = s[0] - e[0];
        float dy = s[1] - e[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    /**
     * Sets only this class's flag, which picks the multi-finger path in onTouchEvent; the
     * inherited diagonal checks read the parent's own separate multiMode field.
     */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setOnArrowActionListener(ArrowActionListener arrowListener) {
        this.arrowListener = arrowListener;
    }

    public void setOnZoomActionListener(ZoomActionListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * When false, onTouchEvent still feeds the detector but otherwise ignores events and returns
     * false.
     */
    public void setIsAllowTouch(boolean allowTouch){
        this.allowTouch = allowTouch;
    }

    /**
     * 箭头动画回调
     */
    public interface ArrowActionListener {
        /**
         * direction is 0-7 or -1. This view always passes 4 for speed. stop is true when
         * the action ends, and click is true only for a lift within CLICK_TIMEOUT.
         */
        void onArrowAction(int direction, int speed, boolean stop, boolean click);
    }

    /**
     * 缩放回调
     */
    public interface ZoomActionListener {
        void onZoomFinished();

        void onZoomChanged(boolean zoomIn);
    }

    /**
     * 触摸点对象
     */
    private class TouchPoint {
        /**
         * Both positions are written only at the finger's down and at its lift; moves in between
         * are not recorded.
         */
        private float[] downPosition = new float[2];
        private float[] currentPosition = new float[2];
        private int pointerId;

        private TouchPoint(int id) {
            this.pointerId = id;
        }

        private void setDownPosition(float x, float y) {
            this.downPosition[0] = x;
            this.downPosition[1] = y;
        }

        public void setCurrentPosition(float x, float y) {
            this.currentPosition[0] = x;
            this.currentPosition[1] = y;
        }

        public float[] getDownPosition() {
            return downPosition;
        }

        public float[] getCurrentPosition() {
            return currentPosition;
        }
    }
}
