package com.hikvision.petrel.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.hikvision.petrel.playlib.util.CalendarUtils;
import com.hikvision.petrel.video.data.record.RecordSegment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Playback time bar. A ruler of the day scrolls under a fixed cursor in the middle; the time under
 * the cursor is the current time, printed above the ruler. Recorded spans are drawn as bands.
 *
 * <p>Dragging the ruler moves the time within the day of the time it started from and reports each
 * step through onTimeChanged. On release the time is moved forward to the start of the next
 * recorded span when it lies before or between spans, and reported through onTimeSelected. While
 * the ruler is dragged, setCurrentTime is ignored so that progress updates do not pull it back.
 */
public class TimeBarView extends View {

    public interface TimeBarCallback {
        /**
         * The time under the cursor while the ruler is dragged, in milliseconds.
         */
        void onTimeChanged(long time);

        /**
         * The time the ruler was released on.
         */
        void onTimeSelected(Calendar calendar);
    }

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * Span shown across the whole width.
     */
    private static final long PORTRAIT_SPAN = 2 * HOUR;
    private static final long LANDSCAPE_SPAN = 4 * HOUR;

    private TimeBarCallback timeBarCallback;
    private boolean landscape = false;
    private long currentTime = System.currentTimeMillis();
    /**
     * Recorded spans as {begin, end} in milliseconds, sorted by begin.
     */
    private final List<long[]> segments = new ArrayList<>();

    private final int touchSlop;
    private boolean dragging = false;
    private float downX;
    private float lastX;
    private long dragStartTime;

    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final Date drawDate = new Date();

    public TimeBarView(Context context) {
        this(context, null);
    }

    public TimeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        segmentPaint.setStyle(Paint.Style.FILL);
        segmentPaint.setColor(Color.parseColor("#804d8cf5"));
        tickPaint.setColor(Color.parseColor("#999999"));
        tickPaint.setStrokeWidth(dp(1));
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(sp(10));
        cursorPaint.setColor(Color.parseColor("#ff5a00"));
        cursorPaint.setStrokeWidth(dp(2));
        timeTextPaint.setColor(Color.parseColor("#333333"));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(sp(12));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setTimeBarCallback(TimeBarCallback callback) {
        this.timeBarCallback = callback;
    }

    /**
     * Landscape shows a wider span of time across the bar than portrait.
     */
    public void setLandscape(boolean landscape) {
        if (this.landscape != landscape) {
            this.landscape = landscape;
            invalidate();
        }
    }

    /**
     * Segments whose times are in the ISO form, e.g. "2017-06-01T08:00:00.000Z".
     */
    public void setRecordSegments(List<RecordSegment> recordSegments) {
        applySegments(recordSegments, false);
    }

    /**
     * Segments of a cascaded (NCG) device, whose times are in the compact form, e.g.
     * "20170601T080000Z".
     */
    public void setNcgRecordSegments(List<RecordSegment> recordSegments) {
        applySegments(recordSegments, true);
    }

    private void applySegments(List<RecordSegment> recordSegments, boolean compact) {
        segments.clear();
        if (recordSegments != null) {
            for (RecordSegment segment : recordSegments) {
                long begin = compact ? CalendarUtils.parseCompactToMillis(segment.getBeginTime())
                        : CalendarUtils.parseIsoToMillis(segment.getBeginTime());
                long end = compact ? CalendarUtils.parseCompactToMillis(segment.getEndTime())
                        : CalendarUtils.parseIsoToMillis(segment.getEndTime());
                // Unparseable times read as 0; such spans and empty ones are left out.
                if (begin > 0 && end > begin) {
                    segments.add(new long[]{begin, end});
                }
            }
            Collections.sort(segments, new Comparator<long[]>() {
                @Override
                public int compare(long[] a, long[] b) {
                    return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
                }
            });
        }
        invalidate();
    }

    /**
     * Puts the given time under the cursor, unless the ruler is being dragged. Only the value is
     * read; the Date is not kept.
     */
    public void setCurrentTime(Date time) {
        if (time == null || dragging) {
            return;
        }
        currentTime = time.getTime();
        invalidate();
    }

    /**
     * Puts the given time under the cursor even during a drag, which then goes on from this time.
     */
    public void scrollToTime(Date time) {
        if (time == null) {
            return;
        }
        currentTime = time.getTime();
        if (dragging) {
            dragStartTime = currentTime;
            downX = lastX;
        }
        invalidate();
    }

    private long getVisibleSpan() {
        return landscape ? LANDSCAPE_SPAN : PORTRAIT_SPAN;
    }

    private float millisPerPixel() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width <= 0 ? 0 : (float) getVisibleSpan() / width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) dp(56) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float msPerPx = millisPerPixel();
        if (msPerPx <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerX = (left + right) / 2f;

        Paint.FontMetrics timeMetrics = timeTextPaint.getFontMetrics();
        float timeAreaBottom = top + (timeMetrics.descent - timeMetrics.ascent) + dp(4);
        Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
        float bandBottom = bottom - (labelMetrics.descent - labelMetrics.ascent) - dp(2);
        float bandTop = timeAreaBottom;

        long startTime = (long) (currentTime - (double) (centerX - left) * msPerPx);
        long endTime = (long) (currentTime + (double) (right - centerX) * msPerPx);

        // Recorded spans.
        for (long[] segment : segments) {
            if (segment[1] < startTime || segment[0] > endTime) {
                continue;
            }
            float x1 = Math.max(left, centerX + (segment[0] - currentTime) / msPerPx);
            float x2 = Math.min(right, centerX + (segment[1] - currentTime) / msPerPx);
            canvas.drawRect(x1, bandTop, Math.max(x2, x1 + 1), bandBottom, segmentPaint);
        }

        // Ticks every 10 minutes counted from local midnight, taller on the hour with a label.
        long tickStep = 10 * MINUTE;
        long labelStep = landscape ? 2 * HOUR : HOUR;
        long dayStart = CalendarUtils.dayStartMillis(currentTime);
        long firstTick = dayStart + (long) Math.floor((double) (startTime - dayStart) / tickStep) * tickStep;
        float minorHeight = dp(4);
        float majorHeight = dp(8);
        float labelBaseline = bottom - labelMetrics.descent;
        for (long t = firstTick; t <= endTime; t += tickStep) {
            float x = centerX + (t - currentTime) / msPerPx;
            if (x < left || x > right) {
                continue;
            }
            long sinceMidnight = ((t - dayStart) % (24 * HOUR) + 24 * HOUR) % (24 * HOUR);
            boolean major = sinceMidnight % HOUR == 0;
            canvas.drawLine(x, bandBottom, x, bandBottom - (major ? majorHeight : minorHeight), tickPaint);
            if (sinceMidnight % labelStep == 0) {
                drawDate.setTime(t);
                canvas.drawText(labelFormat.format(drawDate), x, labelBaseline, labelPaint);
            }
        }
        canvas.drawLine(left, bandBottom, right, bandBottom, tickPaint);

        // Cursor and the time under it.
        canvas.drawLine(centerX, bandTop, centerX, bottom, cursorPaint);
        drawDate.setTime(currentTime);
        canvas.drawText(timeFormat.format(drawDate), centerX, top - timeMetrics.ascent, timeTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                dragStartTime = currentTime;
                return true;
            case MotionEvent.ACTION_MOVE:
                lastX = x;
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    // Starts from the current position so the ruler does not jump by the slop.
                    downX = x;
                    dragStartTime = currentTime;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Dragging to the right brings earlier times under the cursor.
                    long time = (long) (dragStartTime - (double) (x - downX) * millisPerPixel());
                    currentTime = clampToDay(time, dragStartTime);
                    invalidate();
                    if (timeBarCallback != null) {
                        timeBarCallback.onTimeChanged(currentTime);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    currentTime = snapToSegments(currentTime);
                    invalidate();
                    if (timeBarCallback != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(currentTime);
                        timeBarCallback.onTimeSelected(calendar);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private long clampToDay(long time, long dayTime) {
        long dayStart = CalendarUtils.dayStartMillis(dayTime);
        long dayEnd = CalendarUtils.dayEndMillis(dayTime);
        return Math.max(dayStart, Math.min(dayEnd, time));
    }

    /**
     * A time inside a span is kept. One before a span, or between two, moves to the start of the
     * next span. One after the last span is kept, so the caller can tell there is no record there.
     */
    private long snapToSegments(long time) {
        for (long[] segment : segments) {
            if (time < segment[0]) {
                return segment[0];
            }
            if (time < segment[1]) {
                return time;
            }
        }
        return time;
    }
}
