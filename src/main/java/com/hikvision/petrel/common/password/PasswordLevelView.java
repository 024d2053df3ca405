/*
 * Draws a password-strength bar with one rectangle per PasswordLevel, four in all including
 * DANGEROUS, laid out left to right in enum order. onMeasure sizes equal segments separated by
 * 10-pixel gaps, onDraw colours each segment, and setLevel stores the level and requests a redraw.
 * Segments up to the current level use their own level's colour, and the rest use the default
 * colour.
 */
package com.hikvision.petrel.common.password;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.hikvision.petrel.common.R;

import java.util.ArrayList;

public class PasswordLevelView extends View {
    private static final int levelCount = PasswordLevel.values().length;
    /**
     * Stays null until setLevel receives a non-null value. While null, every segment is drawn in
     * the default colour, getCurrentLevel returns -1 and the label is the dangerous string.
     */
    private PasswordLevel currentLevel = null;
    private ArrayList<Rect> levelRects = new ArrayList<>();
    private Paint paint = new Paint();

    public PasswordLevelView(Context context) {
        this(context, null);
    }

    public PasswordLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PasswordLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The rectangles are created up front so that onDraw can index them even before the first
        // measure pass.
        for (int i = 0; i < levelCount; i++) {
            levelRects.add(new Rect(0, 0, 0, 0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PasswordLevel[] levels = PasswordLevel.values();
        int colorId;
        for (int i = 0; i < levelCount; i++) {
            // For example, with MID (1) the DANGEROUS (-1), LOW (0) and MID segments are lit, each
            // in its own colour, and HIGH stays default.
            if (currentLevel != null && currentLevel.mLevel >= levels[i].mLevel) {
                colorId = levels[i].mColorResId;
            } else {
                colorId = R.color.password_level_default;
            }

            paint.setColor(getResources().getColor(colorId));
            canvas.drawRect(levelRects.get(i), paint);
            // Resetting the paint makes each segment start from a fresh paint before its colour is
            // set.
            paint.reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // With a measured width of 430, no padding and 4 levels, the width is (430 - 30) / 4 =
        // 100, giving segments at 0-100, 110-210, 220-320 and 330-430; any remainder from the
        // integer division is left at the right edge.
        int width = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 10 * (levelCount - 1)) / levelCount;
        int l = getPaddingLeft();
        int t = getPaddingTop();
        int r;
        int b = t + height;

        for (int i = 0; i < levelCount; i++) {
            r = l + width;
            levelRects.get(i).set(l, t, r, b);
            l = r + 10;
        }
    }

    /**
     * 设置密码等级
     *
     * @param level 密码等级
     */
    public void setLevel(PasswordLevel level) {
        // A null argument is ignored, so once a level is set the view cannot return to its unset
        // state through this method.
        if (level == null) {
            return;
        }
        currentLevel = level;
        invalidate();
    }

    public int getCurrentLevel() {
        // DANGEROUS also reports -1, so this value alone cannot tell DANGEROUS apart from no level
        // set.
        return currentLevel == null ? -1 : currentLevel.mLevel;
    }

    public String getCurrentLevelString() {
        return currentLevel == null ? getResources().getString(R.string.password_level_dangerous) :
                getResources().getString(currentLevel.mLevelStringId);
    }

    /**
     * Declaration order sets the segment order, and mLevel rises along it, which the comparison in
     * onDraw depends on.
     */
    public enum PasswordLevel {
        DANGEROUS(-1, R.string.password_level_dangerous, R.color.password_level_dangerous),
        LOW(0, R.string.password_level_low, R.color.password_level_low),
        MID(1, R.string.password_level_mid, R.color.password_level_mid),
        HIGH(2, R.string.password_level_high, R.color.password_level_high);

        PasswordLevel(int level, int levelStringId, int colorResId) {
            mLevel = level;
            mLevelStringId = levelStringId;
            mColorResId = colorResId;
        }

        public int mLevel;
        public int mLevelStringId;
        public int mColorResId;
    }
}
