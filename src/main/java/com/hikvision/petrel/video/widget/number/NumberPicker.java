/*
 * Turns touch drags, flings and taps into a pixel scroll position and maps that position to an
 * adapter item. A small state machine (idle, dragging, flinging, settling) decides who moves the
 * wheel: the finger in onTouchEvent, or a Scroller advanced frame by frame in computeScroll. Every
 * motion ends in settle, which lines the wheel up on an item, and then finishScroll, which stores
 * the item as currentItem. Listeners are called only from finishScroll, and only when userScroll
 * is set and the item differs.
 */
package com.hikvision.petrel.video.widget.number;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing three items of a NumericWheelAdapter, the current one in the middle row.
 * It is dragged and flung by touch and always comes to rest on an item. A cyclic wheel wraps from
 * the last item back to the first; otherwise it stops at either end.
 *
 * <p>Value listeners hear only changes made by touch. setCurrentItem changes the item silently.
 */
public class NumberPicker extends View {

    /**
     * Told when the user has turned the wheel to a different item.
     */
    public interface OnValueChangeListener {
        /**
         * Carries no value; listeners read getCurrentItem, which finishScroll has already updated
         * before calling.
         */
        void onPresetChanged();
    }

    /**
     * The height is split into this many rows; onDraw also draws the rows just outside them so
     * rows scrolling in appear at once.
     */
    private static final int VISIBLE_ITEMS = 3;
    /**
     * Milliseconds given to Scroller.startScroll for settles and taps.
     */
    private static final int SETTLE_DURATION = 200;

    /**
     * Scroller motion runs only in FLINGING and SETTLING; computeScroll ignores the other two
     * states.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_FLINGING = 2;
    private static final int STATE_SETTLING = 3;

    private NumericWheelAdapter adapter;
    private boolean cyclic = false;
    /**
     * Kept in 0..count-1 by normalize, or 0 while the adapter is empty or missing.
     */
    private int currentItem = 0;

    /**
     * Scroll position in pixels: item i is centred when scrollPosition is i * itemHeight. A cyclic
     * wheel may run past both ends; the item index is wrapped when it is read.
     */
    private int scrollPosition = 0;
    /**
     * Zero until onSizeChanged runs; position, touch and drawing code all check for this.
     */
    private int itemHeight = 0;
    private int state = STATE_IDLE;
    /**
     * Whether the running motion was started by touch, and so whether its end is reported.
     */
    private boolean userScroll = false;

    private final Scroller scroller;
    /**
     * Obtained on the first touch event and recycled on ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * downY is measured against the slop; lastY gives the step of each move.
     */
    private float downY;
    private float lastY;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Null and duplicate listeners are refused; finishScroll walks a copy, so a listener may add
     * another while being called.
     */
    private final List<OnValueChangeListener> listeners = new ArrayList<>();

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);
        selectedTextPaint.setColor(Color.parseColor("#333333"));
        selectedTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
        dividerPaint.setColor(Color.parseColor("#dddddd"));
        dividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // Ends any motion without reporting it, so a change of adapter never reaches the
        // listeners.
        scroller.forceFinished(true);
        state = STATE_IDLE;
        // With the old item 12 and a new 10-item adapter, a plain wheel moves to 9 and a cyclic
        // one to 2.
        currentItem = normalize(currentItem);
        scrollPosition = currentItem * itemHeight;
        // Layout is redone because the measured width depends on the item texts.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addValueChangeListener(OnValueChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item at index, wrapped on a cyclic wheel and clamped otherwise. The new index
     * is returned by getCurrentItem at once, even while the wheel is still turning to it.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            // An empty wheel ignores the call and keeps its item.
            return;
        }
        index = normalize(index);
        int previous = currentItem;
        currentItem = index;
        scroller.forceFinished(true);
        // Cleared so that the end of this move, even one that replaces a touch fling, is not
        // reported.
        userScroll = false;
        // Before layout the position is 0; onSizeChanged later rebuilds it from currentItem.
        if (!animated || itemHeight == 0) {
            state = STATE_IDLE;
            scrollPosition = index * itemHeight;
            invalidate();
            return;
        }
        // On a 10-item cyclic wheel, going from 2 to 8 gives delta 6, above 10 / 2 = 5, so it
        // becomes -4 and the wheel turns back four rows.
        int delta = index - previous;
        if (cyclic) {
            // The shorter way round: on a 0-9 wheel, 9 to 0 turns one step forward.
            if (delta > count / 2) {
                delta -= count;
            } else if (delta < -count / 2) {
                delta += count;
            }
        }
        int from = scrollPosition;
        // Starting from the unwrapped index on screen keeps a cyclic wheel that ran past an end
        // turning from where it is: at unwrapped 13 (showing 3), moving to 5 aims at 15 *
        // itemHeight.
        int to = (indexAt(scrollPosition) + delta) * itemHeight;
        if (!cyclic) {
            to = index * itemHeight;
        }
        state = STATE_SETTLING;
        scroller.startScroll(0, from, 0, to - from, SETTLE_DURATION);
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Wraps an index into range on a cyclic wheel and clamps it otherwise.
     */
    private int normalize(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            index %= count;
            return index < 0 ? index + count : index;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * Unwrapped index of the item nearest to the given scroll position.
     */
    private int indexAt(int position) {
        if (itemHeight == 0) {
            return 0;
        }
        // Math.round breaks ties upward: with itemHeight 40, position 60 gives 2 and position -60
        // gives -1.
        return Math.round((float) position / itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = selectedTextPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        // Each of the three rows gets twice the height of the selected text.
        int desiredHeight = textHeight * 2 * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        float textWidth = selectedTextPaint.measureText("0");
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            // Width is twice the widest item in the larger paint, and never less than twice the
            // width of "0".
            textWidth = Math.max(textWidth, selectedTextPaint.measureText(adapter.getItem(i)));
        }
        int desiredWidth = (int) Math.ceil(textWidth * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: any leftover pixels of the content height belong to no row.
        itemHeight = (h - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS;
        scroller.forceFinished(true);
        // Any motion is dropped without finishScroll, so nothing is reported for it.
        state = STATE_IDLE;
        scrollPosition = currentItem * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        float halfItem = itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - halfItem, getWidth() - getPaddingRight(),
                centerY - halfItem, dividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + halfItem, getWidth() - getPaddingRight(),
                centerY + halfItem, dividerPaint);

        int centerIndex = indexAt(scrollPosition);
        // With three rows this is 2, so five rows, centre plus two on each side, are drawn.
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = centerIndex - range; i <= centerIndex + range; i++) {
            int index = i;
            if (cyclic) {
                index = normalize(i);
            } else if (i < 0 || i >= count) {
                continue;
            }
            // The unwrapped i places the row; on a cyclic wheel normalize above only picks its
            // text.
            float itemCenter = centerY + i * itemHeight - scrollPosition;
            // Only the row within half a row of the centre gets the larger, darker paint.
            Paint paint = Math.abs(itemCenter - centerY) < halfItem ? selectedTextPaint : textPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Shifts the baseline so the glyphs sit centred on the row.
            float baseline = itemCenter - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(adapter.getItem(index), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
            // Returning false lets the touch go elsewhere while the wheel is disabled, empty or
            // not yet laid out.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = event.getY();
                lastY = downY;
                // A touch that stops a running motion takes it over; its end is then reported.
                if (state != STATE_IDLE) {
                    state = STATE_DRAGGING;
                    userScroll = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // A DOWN that took over a motion has already set DRAGGING, so no slop is needed
                // then.
                if (state != STATE_DRAGGING && Math.abs(y - downY) > touchSlop) {
                    state = STATE_DRAGGING;
                    userScroll = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (state == STATE_DRAGGING) {
                    // Moving the finger down brings the earlier items into the middle.
                    scrollPosition = clampPosition(scrollPosition - (int) (y - lastY));
                    invalidate();
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (state == STATE_DRAGGING) {
                    // Pixels per second, capped at the system maximum; a finger moving down gives
                    // a positive value.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // A cyclic wheel flings with almost no bounds; a plain one stops between
                        // the first and last item.
                        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                        int max = cyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * itemHeight;
                        state = STATE_FLINGING;
                        // Velocity is negated because a downward finger lowers the position, as in
                        // a drag.
                        scroller.fling(0, scrollPosition, 0, -velocity, 0, 0, min, max);
                        invalidate();
                    } else {
                        settle();
                    }
                } else {
                    // A tap on the row above or below the middle turns the wheel one step.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    float offset = event.getY() - centerY;
                    if (Math.abs(offset) > itemHeight / 2f) {
                        int step = offset > 0 ? 1 : -1;
                        // On a plain wheel at its last item a tap below clamps to the same
                        // position; the zero-length scroll then ends in finishScroll with no
                        // change.
                        int target = clampPosition((indexAt(scrollPosition) + step) * itemHeight);
                        userScroll = true;
                        state = STATE_SETTLING;
                        scroller.startScroll(0, scrollPosition, 0, target - scrollPosition, SETTLE_DURATION);
                        invalidate();
                    }
                }
                recycleVelocityTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancelling while dragging settles in place without a fling; other states keep
                // running.
                if (state == STATE_DRAGGING) {
                    settle();
                }
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int clampPosition(int position) {
        if (cyclic) {
            // Cyclic positions have no bounds; finishScroll folds them back into range.
            return position;
        }
        return Math.max(0, Math.min((getItemsCount() - 1) * itemHeight, position));
    }

    /**
     * Turns the wheel to the nearest item, or ends the motion if it is already there.
     */
    private void settle() {
        // On a plain wheel the clamp keeps the target between the first and last item.
        int target = clampPosition(indexAt(scrollPosition) * itemHeight);
        if (target == scrollPosition) {
            finishScroll();
        } else {
            state = STATE_SETTLING;
            scroller.startScroll(0, scrollPosition, 0, target - scrollPosition, SETTLE_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing after each invalidate, so each frame moves the
        // wheel one step.
        if (state != STATE_FLINGING && state != STATE_SETTLING) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // Clamped every frame so a plain wheel never draws past its ends.
            scrollPosition = clampPosition(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (state == STATE_FLINGING) {
            // A fling can stop between rows, so it is always followed by a settle, which may end
            // at once.
            settle();
        } else {
            finishScroll();
        }
    }

    private void finishScroll() {
        state = STATE_IDLE;
        // On a 10-item cyclic wheel with itemHeight 40, position -80 gives index -2, normalized to
        // 8, and position 320.
        int index = normalize(indexAt(scrollPosition));
        // Brings a cyclic wheel that ran past either end back into the plain range.
        scrollPosition = index * itemHeight;
        // After setCurrentItem, currentItem is already the target, so its own end rarely counts as
        // a change.
        boolean changed = index != currentItem;
        currentItem = index;
        invalidate();
        if (userScroll && changed) {
            for (OnValueChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPresetChanged();
            }
        }
        // Reset after notifying, so the next motion is reported only if touch starts it again.
        userScroll = false;
    }
}
