package com.hikvision.petrel.playlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import com.hikvision.petrel.playlib.model.ZoomRegion;

/**
 * 播放画面
 * <p>
 * A SurfaceView that turns touches into two kinds of commands:
 * <ul>
 * <li>Digital zoom, while a ZoomListener is set: pinching enlarges a region of the window (kept in
 * the window's aspect ratio, up to MAX_SCALE times) and one finger drags it. Every change reports
 * the picked region and the whole window, both in view pixels.</li>
 * <li>Fish-eye PTZ, while FEC PTZ mode is on: the touch-down point, one-finger drags and pinches
 * go to the FECPTZActionListener. This mode takes precedence over digital zoom.</li>
 * </ul>
 * With neither active the touches are left to the parent views.
 */
public class CustomSurfaceView extends SurfaceView {

    /**
     * 最大放大倍数
     */
    private static final float MAX_SCALE = 8.0f;

    /**
     * 电子放大监听
     */
    public interface ZoomListener {
        /**
         * @param region the picked region of the window, in view pixels
         * @param window the whole window, (0, 0, width, height)
         */
        void onZoomChanged(ZoomRegion region, ZoomRegion window);
    }

    /**
     * 鱼眼PTZ手势监听
     */
    public interface FECPTZActionListener {
        /**
         * A gesture starts (or goes on with another finger) at x, y in view pixels. Sent before
         * any onFECPTZZoom of that gesture.
         */
        void onFECPTZTouchDown(float x, float y);

        /**
         * @param isScale  true for a pinch step, false for a one-finger drag step
         * @param zoom     the pinch step's scale factor (above 1 when spreading), 0 for a drag
         * @param distance the pinch step's change of finger span in pixels, 0 for a drag
         * @param x        current touch (or pinch focus) x in view pixels
         * @param y        current touch (or pinch focus) y in view pixels
         */
        void onFECPTZZoom(boolean isScale, float zoom, float distance, float x, float y);
    }

    private ZoomListener zoomListener;
    private FECPTZActionListener fecListener;
    private boolean fecPtzMode = false;

    private ScaleGestureDetector scaleDetector;

    /**
     * 当前放大倍数与放大区域左上角(视图坐标)
     */
    private float scale = 1.0f;
    private float regionLeft = 0;
    private float regionTop = 0;

    /**
     * 单指拖动的上一个位置
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastX;
    private float lastY;
    private boolean scaling = false;

    public CustomSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (fecPtzMode) {
                    if (fecListener != null) {
                        fecListener.onFECPTZZoom(true, detector.getScaleFactor(),
                                detector.getCurrentSpan() - detector.getPreviousSpan(),
                                detector.getFocusX(), detector.getFocusY());
                    }
                } else {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
            }
        });
    }

    /**
     * Setting a listener starts digital zoom from the whole window; null ends it and drops the
     * region.
     */
    public void setOnZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
        resetZoom();
    }

    public void setOnFECPTZActionListener(FECPTZActionListener listener) {
        this.fecListener = listener;
    }

    /**
     * 鱼眼PTZ模式开关
     */
    public void setFECPTZMode(boolean enabled) {
        this.fecPtzMode = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean fec = fecPtzMode && fecListener != null;
        boolean zoom = !fecPtzMode && zoomListener != null;
        if (!fec && !zoom) {
            return super.onTouchEvent(event);
        }

        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                if (fec) {
                    fecListener.onFECPTZTouchDown(lastX, lastY);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0 || scaling || event.getPointerCount() > 1) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (fec) {
                    fecListener.onFECPTZZoom(false, 0, 0, x, y);
                } else {
                    moveBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The drag goes on with a finger still down, starting from where it is now, so the
                // picture does not jump.
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == activePointerId || event.getPointerCount() == 2) {
                    int newIndex = upIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                    if (fec) {
                        fecListener.onFECPTZTouchDown(lastX, lastY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                scaling = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Multiplies the zoom by factor, keeping the picture point under focusX, focusY in place.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        if (newScale == scale) {
            return;
        }
        // A view point fx shows window point regionLeft + fx / scale.
        regionLeft = regionLeft + focusX / scale - focusX / newScale;
        regionTop = regionTop + focusY / scale - focusY / newScale;
        scale = newScale;
        clampRegion();
        notifyZoom();
    }

    /**
     * Moves the picture with the finger: the region moves the other way, by the distance in window
     * pixels.
     */
    private void moveBy(float dx, float dy) {
        if (scale <= 1.0f) {
            return;
        }
        float oldLeft = regionLeft;
        float oldTop = regionTop;
        regionLeft -= dx / scale;
        regionTop -= dy / scale;
        clampRegion();
        if (oldLeft != regionLeft || oldTop != regionTop) {
            notifyZoom();
        }
    }

    private void clampRegion() {
        float maxLeft = getWidth() - getWidth() / scale;
        float maxTop = getHeight() - getHeight() / scale;
        regionLeft = Math.max(0, Math.min(maxLeft, regionLeft));
        regionTop = Math.max(0, Math.min(maxTop, regionTop));
    }

    private void resetZoom() {
        scale = 1.0f;
        regionLeft = 0;
        regionTop = 0;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        scaling = false;
    }

    private void notifyZoom() {
        if (zoomListener == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        ZoomRegion window = new ZoomRegion(0, 0, getWidth(), getHeight());
        ZoomRegion region = new ZoomRegion(regionLeft, regionTop,
                regionLeft + getWidth() / scale, regionTop + getHeight() / scale);
        zoomListener.onZoomChanged(region, window);
    }
}
