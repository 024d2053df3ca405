/*
 * Draws a round joystick made of an outer disc, a knob that follows the finger and a highlight for
 * the selected direction sector, and reports selections to an OnNavArrowChangeListener.
 * readAttributes takes three drawable resources from XML; onSizeChanged derives centre, radii and
 * bitmaps from the view size, and onAttachedToWindow reruns it after onDetachedFromWindow has
 * recycled them. onDraw paints from that state, while handleTouch moves the knob, picks a sector
 * through selectDirectionAt and asks for a redraw. Sectors are equal slices, one per Direction
 * value, ordered by ordinal clockwise from straight up; an unset resource falls back to a plain
 * painted circle or sector.
 */
package com.hikvision.petrel.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hikvision.petrel.video.R;

import java.util.HashMap;

public class NavigationPtzControllerView extends View {
    /**
     * 每个扇形偏移角度
     */
    private int angleOffset = 90;
    private int viewWidth;
    private int viewHeight;
    /**
     * Knob centre in view pixels; it starts at and returns to the view centre.
     */
    private float knobX;
    private float knobY;
    private float centerX;
    private float centerY;
    private Paint outerPaint;
    private Paint arrowPaint;
    private Paint knobPaint;
    private Paint shadowPaint;
    /**
     * Outer disc radius and knob radius (0.38 of it), both set in onSizeChanged; innerRadius also
     * bounds the area where a drag can start.
     */
    private float outerRadius;
    private float innerRadius;
    private int defaultHeight;
    private int defaultWidth;
    /**
     * Set by each DOWN: true only when it lands inside the knob's resting circle, and only then do
     * MOVE and UP change the knob or notify the listener.
     */
    private boolean dragging = false;
    //设置外圆背景
    private int outerCircleBgRes;
    //设置方向背景
    private int arrowCircleBgRes;
    //设置触摸点背景
    private int interCircleBgRes;
    private Direction selectedDirection;
    private Bitmap outerBitmap;
    private Bitmap innerBitmap;
    /**
     * Reused rectangles: outerBounds is set once per size change and innerBounds on every draw.
     */
    private final RectF outerBounds = new RectF();
    private final RectF innerBounds = new RectF();
    /**
     * One rotated arrow image per direction; stays empty when no arrow resource is set, which
     * makes drawSelectionHighlight paint plain sectors instead.
     */
    private final HashMap<Direction, Bitmap> arrowBitmaps = new HashMap<>();

    private int outerSizeW;
    private int outerSizeH;

    private OnNavArrowChangeListener navArrowListener;

    public NavigationPtzControllerView(Context context) {
        this(context, null);
    }

    public NavigationPtzControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationPtzControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.navigation_ptz_view);
        outerCircleBgRes = array.getResourceId(R.styleable.navigation_ptz_view_navigation_ptz_outer_circle_bg, 0);
        interCircleBgRes = array.getResourceId(R.styleable.navigation_ptz_view_navigation_ptz_inter_circle_bg, 0);
        arrowCircleBgRes = array.getResourceId(R.styleable.navigation_ptz_view_navigation_ptz_arrow_circle_bg, 0);
        array.recycle();
        outerPaint = createPaint();
        knobPaint = createPaint();
        shadowPaint = createPaint();
        arrowPaint = createPaint();

        // The default side is a fifth of the longer screen side, e.g. 1920 by 1080 gives 384
        // pixels.
        defaultHeight = defaultWidth = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 5;
        // Sector i spans i*360/n - angleOffset to (i+1)*360/n - angleOffset degrees, so
        // subtracting half a slice plus 90 centres sector 0 straight up. E.g. with four values the
        // offset is 45 + 90 = 135 and sector 0 spans -135 to -45, centred on -90.
        angleOffset = 360 / Direction.values().length / 2 + 90;
    }

    private Paint createPaint() {
        Paint paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This replaces the size super.onMeasure set; AT_MOST and UNSPECIFIED both take the
        // default plus padding.
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }


    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int size = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            // An exact size is kept as given; padding is added on top of the default.
            size = specSize;
        } else {
            size = defaultWidth + getPaddingLeft() + getPaddingRight();
        }
        return size;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int size = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            size = defaultHeight + getPaddingTop() + getPaddingBottom();
        }
        return size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All geometry is centred at (w/2, h/2), and the disc fits the shorter side.
        viewWidth = w;
        viewHeight = h;

        // The outer disc fills about 80% of the shorter side, e.g. side 400 gives 319.
        outerSizeW = (int) (viewWidth * Math.abs(0.79999995f));
        outerSizeH = (int) (viewHeight * Math.abs(0.79999995f));

        knobX = viewWidth / 2;
        knobY = viewHeight / 2;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // Each padding is subtracted from half the scaled size and the smallest result wins; e.g.
        // 400 by 400 with no padding gives outerRadius 159 (319 / 2 in integer arithmetic) and
        // innerRadius about 60.4.
        outerRadius = Math.min(Math.min(outerSizeW / 2 - getPaddingLeft(), outerSizeW / 2 - getPaddingRight()),
                Math.min(outerSizeH / 2 - getPaddingTop(), outerSizeH / 2 - getPaddingBottom()));
        innerRadius = outerRadius * 0.38f;

        outerBitmap = loadBitmap(outerCircleBgRes);
        int left = (int) (centerX - outerRadius);
        int top = (int) (centerY - outerRadius);
        int right = (int) (centerX + outerRadius);
        int bottom = (int) (centerY + outerRadius);
        outerBounds.set(left, top, right, bottom);

        innerBitmap = loadBitmap(interCircleBgRes);

        for (Direction direction : Direction.values()) {
            // Each direction gets its own copy of the arrow image, turned clockwise by the same
            // step the sectors advance, so the source image has to point at sector 0. put replaces
            // an earlier entry when this runs again.
            int angle = direction.ordinal() * 360 / Direction.values().length;
            Bitmap bitmap = rotateBitmap(loadBitmap(arrowCircleBgRes), angle);
            if (bitmap != null) {
                arrowBitmaps.put(direction, bitmap);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back at the same size onSizeChanged does not run, so the bitmaps recycled at the last
        // detach are loaded here again.
        if (getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees pixel memory at detach; the fields and the map keep the recycled bitmaps
        // until onSizeChanged loads new ones.
        if (outerBitmap != null && !outerBitmap.isRecycled()) {
            outerBitmap.recycle();
        }
        if (innerBitmap != null && !innerBitmap.isRecycled()) {
            innerBitmap.recycle();
        }
        if (arrowBitmaps != null && !arrowBitmaps.isEmpty()) {
            for (Bitmap value : arrowBitmaps.values()) {
                if (value != null && !value.isRecycled()) {
                    value.recycle();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (outerBitmap != null) {
            canvas.drawBitmap(outerBitmap, null, outerBounds, outerPaint);
        } else {
            outerPaint.setColor(Color.BLUE);
            // Set the paint to fill mode
            outerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Draw the outer circle
            canvas.drawCircle(centerX, centerY, outerRadius, outerPaint);
        }

        // Drawn between disc and knob, so the highlight sits on the disc and the knob stays on
        // top.
        drawSelectionHighlight(canvas);


        if (innerBitmap != null) {
            // Knob bounds are rebuilt each frame around knobX and knobY, rounded up to whole
            // pixels.
            int left = (int) Math.ceil(knobX - innerRadius);
            int top = (int) Math.ceil(knobY - innerRadius);
            int right = (int) Math.ceil(knobX + innerRadius);
            int bottom = (int) Math.ceil(knobY + innerRadius);
            innerBounds.set(left, top, right, bottom);
            canvas.drawBitmap(innerBitmap, null, innerBounds, knobPaint);
        } else {
            knobPaint.setColor(Color.YELLOW);
            // Set paint to fill mode
            knobPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Draw the knob circle
            canvas.drawCircle(knobX, knobY, innerRadius, knobPaint);
        }
    }

    private void drawSelectionHighlight(Canvas canvas) {
        // Without arrow images the selected sector is filled black; the return leaves the whole
        // method, so in that case the shadow disc below is not drawn.
        if (arrowBitmaps == null || arrowBitmaps.isEmpty()) {
            arrowPaint.setColor(Color.BLACK);
            // Set the paint to fill mode
            arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (Direction direction : Direction.values()) {
                if (selectedDirection != null && direction == selectedDirection) {
                    float startAngle = direction.ordinal() * 360 / Direction.values().length - angleOffset;
                    float endAngle = (direction.ordinal() + 1) * 360 / Direction.values().length - angleOffset;
                    Path path = createSectorPath(viewWidth / 2, viewHeight / 2,
                            outerRadius, startAngle, endAngle);
                    canvas.drawPath(path, arrowPaint);
                    return;
                }
            }
        } else {
            if (selectedDirection != null) { //draw arrow
                Bitmap bitmap = arrowBitmaps.get(selectedDirection);
                switch (selectedDirection) {
                case UP:
                case DOWN:
                case LEFT:
                case RIGHT:
                    canvas.drawBitmap(bitmap, null, outerBounds, outerPaint);
                    break;
                default:
                    // A non-cardinal image was rotated by an angle that is not a multiple of 90,
                    // which enlarges its bitmap, so it goes into a square of half-width
                    // outerRadius times root 2, e.g. 159 gives about 224.9.
                    double side = Math.sqrt(Math.pow(outerRadius, 2) + Math.pow(outerRadius, 2));
                    int left = (int) (centerX - side);
                    int top = (int) (centerY - side);
                    int right = (int) (centerX + side);
                    int bottom = (int) (centerY + side);
                    canvas.drawBitmap(bitmap, null, new RectF(left, top, right, bottom), outerPaint);
                    break;
                }
            }
        }

        // A half-transparent grey disc slightly smaller than the knob stays fixed at the centre
        // beneath it.
        shadowPaint.setColor(Color.GRAY);
        shadowPaint.setAlpha(125);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, innerRadius * 0.9f, shadowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    private boolean handleTouch(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        float xPos = event.getX();
        float yPos = event.getY();

        // Measured from the view centre, not from the knob, so this tells whether the finger is
        // inside the knob's resting circle.
        boolean touchPadHasFinger = Math.pow(xPos - (viewWidth / 2), 2) + Math.pow(yPos - (viewHeight / 2), 2) <= Math.pow(innerRadius, 2);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (touchPadHasFinger) {
                // Make the knob go to the finger location
                knobX = xPos;
                knobY = yPos;
            }
            // A DOWN outside that circle leaves dragging false, and returning false from DOWN
            // gives up the rest of the gesture.
            dragging = touchPadHasFinger;
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                if (touchPadHasFinger) {
                    knobX = xPos;
                    knobY = yPos;
                    // Back inside the resting circle the knob follows freely and the selection
                    // clears, without a listener call.
                    selectedDirection = null;
                } else {
                    // Get you distance from origin

                    float distanceX = Math.abs(viewWidth / 2 - xPos);
                    float distanceY = Math.abs(viewHeight / 2 - yPos);

                    float distanceFromCenterPoint = (float) Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
                    // Use Trig to ge the new triangle made by the angle extended to the side of the drag pad
                    // Projected offsets, scaled by 1.2
                    float newYLength = ((distanceY / distanceFromCenterPoint) * (outerRadius - innerRadius)) * 1.2f;
                    float newXLength = ((distanceX / distanceFromCenterPoint) * (outerRadius - innerRadius))*1.2f;
                    //calculate case for which quadrent the next x and y coordinates will need to be plotted on
                    if (xPos >= (viewWidth / 2 + newXLength) && yPos >= (viewHeight / 2 + newYLength)) {


                        //lower right quadrent
                        knobX = (viewWidth / 2 + newXLength);
                        knobY = (viewHeight / 2 + newYLength);
                        //lower left quadrent
                    } else if (xPos <= (viewWidth / 2 - newXLength) && yPos >= (viewHeight / 2 + newYLength)) {

                        knobX = (viewWidth / 2 - newXLength);
                        knobY = (viewHeight / 2 + newYLength);

                        //top right quadrent
                    } else if (xPos >= (viewWidth / 2 + newXLength) && yPos <= (viewHeight / 2 - newYLength)) {

                        knobX = (viewWidth / 2 + newXLength);
                        knobY = (viewHeight / 2 - newYLength);
                        //top left quadrent
                    } else if (xPos <= (viewWidth / 2 - newXLength) && yPos <= (viewHeight / 2 - newYLength)) {

                        knobX = (viewWidth / 2 - newXLength);
                        knobY = (viewHeight / 2 - newYLength);
                    } else {
                        knobX = xPos;
                        knobY = yPos;
                    }

                    // The sector test uses the knob position, but the listener receives the
                    // finger's own distance from the centre, which is not clamped.
                    selectDirectionAt(knobX, knobY, distanceFromCenterPoint);
                }

                // Redraw the Pad
                postInvalidate();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Ending a drag by lift or cancel recentres the knob, clears the selection and calls
            // onReset.
            if (dragging) {
                knobX = viewWidth / 2;
                knobY = viewHeight / 2;
                selectedDirection = null;
                if (navArrowListener != null) {
                    navArrowListener.onReset();
                }
                postInvalidate();
            }
            break;
        default:
            break;
        }
        return dragging;
    }


    /**
     * Takes the first sector in ordinal order whose pie region holds the point, stores it and
     * notifies the listener on each match, even when the direction is unchanged; with no match the
     * previous selection stays.
     */
    private void selectDirectionAt(float posX, float posY, float distance) {
        for (Direction direction : Direction.values()) {
            float startAngle = direction.ordinal() * 360 / Direction.values().length - angleOffset;
            float endAngle = (direction.ordinal() + 1) * 360 / Direction.values().length - angleOffset;
            // The Region class will test if the touch event was within the bounds for us
            Region region = new Region();
            // Set up the boundaries for the region, this is the max touch area (the pad area)
            region.set(0, 0, viewWidth, viewHeight);

            // Create the region. Here is where we actually test if the touch event was within this region's boundaries
            Region sector = new Region();
            // We create a path for the specified region including the center point and angles and radius
            Path sectorPath = createSectorPath(viewWidth / 2, viewHeight / 2, outerRadius, startAngle, endAngle);
            // Next we set the region from the path, clipped to the pad area
            sector.setPath(sectorPath, region);

            // Test if the sector region contains the touch point
            if (sector.contains((int) posX, (int) posY)) {
                // We found the direction, broadcast the new value and exit
                selectedDirection = direction;
                if (navArrowListener != null) {
                    navArrowListener.onDirectionChanged(direction, distance);
                }
                break;
            }
        }
    }


    /**
     * The triangle from the centre to both arc ends, plus the arc added as its own contour and
     * closed by its chord, fill together as one pie slice; angles are degrees clockwise from the
     * positive x axis, since y grows downward.
     */
    private Path createSectorPath(float cx, float cy, float radius, float startAngle, float endAngle) {
        RectF rect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        Path path = new Path();
        path.moveTo(cx, cy);
        path.lineTo((float) (cx + radius * Math.cos(startAngle * Math.PI / 180)), (float) (cy + radius * Math.sin(startAngle * Math.PI / 180)));
        path.lineTo((float) (cx + radius * Math.cos(endAngle * Math.PI / 180)), (float) (cy + radius * Math.sin(endAngle * Math.PI / 180)));
        path.addArc(rect, startAngle, endAngle - startAngle);
        return path;
    }

    private Bitmap loadBitmap(int resId) {
        // Id 0 means the attribute was not set; returning null selects the painted fallback in
        // onDraw.
        if (resId <= 0) {
            return null;
        }
        // Only bitmap drawables are accepted; any other drawable type makes this cast throw. The
        // view takes a copy, since it recycles its bitmaps and the drawable's is shared.
        BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(resId);
        return drawable == null ? null : drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Rotates with filtering; for angles that are not a multiple of 90 the result is larger than
     * the source.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(bitmap,
                0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true
        );
    }


    /**
     * Holds one listener; a later call replaces it and null stops notifications.
     */
    public void setOnChangeNavArrowOrientationListener(OnNavArrowChangeListener listener) {
        this.navArrowListener = listener;
    }

    /**
     * onDirectionChanged fires on each drag move that puts the knob in a sector; onReset fires
     * when a drag ends.
     */
    public interface OnNavArrowChangeListener {

        void onReset();

        void onDirectionChanged(Direction direction, float distance);
    }
}
