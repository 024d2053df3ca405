package com.hikvision.petrel.playlib.model;

/**
 * 电子放大区域
 * <p>
 * A rectangle in view pixels given by its four edges. Used in pairs: the region picked by the
 * zoom gesture and the whole window it was picked in.
 */
public class ZoomRegion {

    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public ZoomRegion(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }
}
