package com.hikvision.petrel.video.widget;

import android.graphics.Point;

import com.hikvision.petrel.common.util.DensityUtils;

/**
 * Content size of the small pop-overs of the preview action bar, by how their items are laid out.
 * HORIZONTAL is one line of four 44dp items, the window-split icons; VERTICAL is three lines of
 * one 88dp x 40dp item each, the stream-quality choices. PopOverHelper adds its padding around the
 * result.
 */
public class PopViewAlignment implements PopOverContent.ContentSizeProvider {

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    private final int alignment;

    public PopViewAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public int getLineCount() {
        return alignment == VERTICAL ? 3 : 1;
    }

    @Override
    public Point getItemSize() {
        if (alignment == VERTICAL) {
            return new Point(DensityUtils.dp2px(88.0F), DensityUtils.dp2px(40.0F));
        }
        int cell = DensityUtils.dp2px(44.0F);
        return new Point(cell * 4, cell);
    }
}
