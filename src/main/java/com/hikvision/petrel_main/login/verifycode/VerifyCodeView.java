/*
 * Draws a captcha image: the current code's characters at random heights on a grey background,
 * overlaid with coloured noise lines and dots. Positions are randomised again on every onDraw, so
 * each redraw looks different. initPaint is shared by construction and drawing, so each draw
 * starts from the same text settings. setVerifyCode replaces the code and triggers a redraw.
 */
package com.hikvision.petrel_main.login.verifycode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * @ClassName: VerifyCodeView
 * @Function: 验证码图片控件
 *
 */

public class VerifyCodeView extends View {
    private Paint paint = new Paint();
    /**
     * Shown until setVerifyCode supplies a code. Its four characters match CHAR_COUNT.
     */
    private String verifyCode = "0000";

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // verifyCode must have at least CHAR_COUNT characters, or substring throws. For example, with width
        // 200 the characters start at x = 20, 60, 100 and 140.
        canvas.drawColor(Color.GRAY);

        int height = getHeight();
        int width = getWidth();

        int x = 20;

        // draw code char
        for (int i = 0; i < VerifyCodeConfig.CHAR_COUNT; i++) {
            canvas.drawText(verifyCode.substring(i, i + 1), x, VerifyCodeUtils.randomTextY(height), paint);
            x += width / 5;
        }

        // draw lines
        for (int i = 0; i < 4; i++) {
            int[] points = VerifyCodeUtils.randomLinePoints(height, width);
            int lineColor = VerifyCodeUtils.randomLineColor();
            // randomLineColor returns black when no colours are configured.
            paint.setColor(lineColor);
            canvas.drawLine(points[0], points[1], points[2], points[3], paint);
        }

        // Resets the paint after the lines. The dots then use the default Paint colour instead of
        // the last line colour, and text size and stroke are restored for the next draw.
        initPaint();

        // draw point
        for (int i = 0; i < 100; i++) {
            int[] points = VerifyCodeUtils.randomPointPosition(height, width);
            canvas.drawCircle(points[0], points[1], 1, paint);
        }

    }

    private void initPaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(VerifyCodeConfig.TEXT_SIZE);
        paint.setStrokeWidth(3);
    }

    public void setCheckNum(String verifyCode) {
        // Unlike setVerifyCode, this stores any value without calling invalidate, so the new code
        // shows only at the next redraw.
        this.verifyCode = verifyCode;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        // Null or empty codes are ignored, and the current image is kept.
        if (!TextUtils.isEmpty(verifyCode)) {
            this.verifyCode = verifyCode;
            invalidate();
        }
    }
}
