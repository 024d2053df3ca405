package com.hikvision.petrel.video.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.hikvision.petrel.video.data.record.RecordSegment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dragging the ruler and letting go: the released time is clamped to the day and moved to the next
 * recorded span when it falls before or between spans.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeBarViewTest {

    private Calendar selected;

    private static long at(int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.set(2017, Calendar.JUNE, 1, hour, min, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static RecordSegment segment(String begin, String end) {
        RecordSegment s = new RecordSegment();
        s.setBeginTime(begin);
        s.setEndTime(end);
        return s;
    }

    /**
     * Starts at the given time and drags by dx pixels (720 px show two hours: 10 s a pixel; a
     * positive dx brings earlier times under the cursor).
     */
    private long drag(TimeBarView bar, long start, float dx) {
        bar.setCurrentTime(new Date(start));
        int slop = ViewConfiguration.get(bar.getContext()).getScaledTouchSlop();
        float x = 360;
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + Math.signum(dx) * (slop + 1), 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + Math.signum(dx) * (slop + 1) + dx, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + Math.signum(dx) * (slop + 1) + dx, 10, 0));
        return selected.getTimeInMillis();
    }

    @Test
    public void releaseSnapsToSegmentsWithinTheDay() {
        TimeBarView bar = new TimeBarView(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 720, 100);
        bar.setTimeBarCallback(new TimeBarView.TimeBarCallback() {
            @Override
            public void onTimeChanged(long time) {
            }

            @Override
            public void onTimeSelected(Calendar calendar) {
                selected = calendar;
            }
        });
        // Given out of order, as ISO times.
        bar.setRecordSegments(Arrays.asList(segment("2017-06-01T10:00:00.000Z", "2017-06-01T11:00:00.000Z"),
                segment("2017-06-01T08:00:00.000Z", "2017-06-01T09:00:00.000Z")));

        assertEquals(at(10, 15), drag(bar, at(10, 30), 90));   // inside a span: kept
        assertEquals(at(10, 0), drag(bar, at(10, 30), 360));   // into the gap: next span's start
        assertEquals(at(8, 0), drag(bar, at(8, 30), 360));     // before the first span
        assertEquals(at(11, 30), drag(bar, at(10, 30), -360)); // after the last: kept for the caller
        assertEquals(at(8, 0), drag(bar, at(0, 30), 720));     // clamped to midnight, then snapped

        // Compact (cascade) times.
        bar.setNcgRecordSegments(Arrays.asList(segment("20170601T130000Z", "20170601T140000Z")));
        assertEquals(at(13, 0), drag(bar, at(13, 30), 360));
    }
}
