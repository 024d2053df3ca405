/*
 * Exercises the window grid: how each window mode sets the page count and current page, and how a
 * long-press drag of one window fires the listener callbacks and swaps windows. setUp attaches a
 * WindowGroup to an activity, creates its windows and idles the main looper, so that layout has
 * run and the width and height are real. Each test records callbacks as strings in events and
 * compares the whole list, which checks both what fired and in what order.
 */
package com.hikvision.petrel.video.widget.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowGroupTest {

    private WindowGroup group;
    private WindowGroupController controller;
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        group = new WindowGroup(activity);
        activity.setContentView(group);
        group.initWindows();
        controller = group.getWindowGroupAdapter();
        // Drains the layout work posted to the main looper, so the drag test reads a real size.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void windowModesSetPagesAndKeepTheSelectedWindowInSight() {
        controller.setWindowModeListener(new WindowGroupController.WindowModeListener() {
            @Override
            public void onWindowModeChanged(int previousPage, int currentPage, int previousMode, int windowMode) {
                events.add("mode " + previousPage + " " + currentPage + " " + previousMode + " " + windowMode);
            }
        });
        controller.setPageChangeListener(new WindowGroupController.PageChangeListener() {
            @Override
            public void onPageChanged(int page, int windowMode, int pageCount) {
                events.add("page " + page + " " + windowMode + " " + pageCount);
            }
        });
        assertEquals(2, controller.getWindowMode());
        assertEquals(4, controller.getPageCount());
        assertSame(controller.getItemViews().get(0), controller.getSelectedView());

        controller.setWindowMode(3);
        // Mode n shows n×n of the 16 windows on a page. Mode 3 has nine a page, so ceil(16/9)
        // gives 2 pages; mode 1 gives 16 pages and mode 4 gives 1.
        assertEquals(2, controller.getPageCount());
        controller.setWindowMode(1);
        assertEquals(16, controller.getPageCount());
        // Pages above the last one are pulled back to it.
        controller.setCurrentPage(20);
        // A page past the end is clamped to the last one: with 16 pages, 20 becomes 15.
        assertEquals(15, controller.getCurrentPage());
        controller.getItemViews().get(5).performWindowClick();
        assertSame(controller.getItemViews().get(5), controller.getSelectedView());
        // In 2x2 window 5 is on page 1, so the group goes there.
        controller.setWindowMode(2);
        // The page move is posted, so the looper is drained before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.getCurrentPage());
        // In 2x2 mode, 16 - 4 shown windows leaves 12 hidden.
        assertEquals(12, controller.getHiddenViews().size());
        controller.setWindowMode(4);
        assertEquals(1, controller.getPageCount());
        assertEquals(0, controller.getCurrentPage());
        // Setting the mode that is already in use fires nothing, so the trace ends with a single
        // mode 4 event.
        controller.setWindowMode(4);
        // Mode changes that stay on page 0 fire only a mode event. A change that moves the page
        // fires the page event before the mode event, as in page 1 2 4 and then mode 15 1 1 2.
        assertEquals("[mode 0 0 2 3, mode 0 0 3 1, page 15 1 16, page 1 2 4, mode 15 1 1 2, "
                + "page 0 4 1, mode 1 0 2 4]", events.toString());
    }

    @Test
    public void dragFiresTheEventsTheFragmentsReadAtTheirMoments() {
        controller.setWindowEventListener(new WindowGroupController.WindowEventListener() {
            @Override
            public void onItemDropped(int dstScreen, WindowItemView item, int x, int y) {
                events.add("dropped " + dstScreen + " " + item.getWindowSerial() + " " + x + " " + y);
            }

            @Override
            public void onItemSwapped(int dstScreen, WindowItemView src, WindowItemView dst) {
                events.add("swapped " + src.getWindowSerial() + " " + (dst == null ? "-" : dst.getWindowSerial()));
            }

            @Override
            public void onItemReplaced(int srcScreen, WindowItemView src, WindowItemView dst) {
                events.add("replaced " + src.getWindowSerial() + " " + (dst == null ? "-" : dst.getWindowSerial()));
            }

            @Override
            public void onItemSelected(WindowItemView item) {
                events.add("selected " + item.getWindowSerial());
            }

            @Override
            public void onItemDragged(int src, int dst, WindowItemView view, int x, int y) {
                events.add("dragged " + src + " " + dst + " " + x + " " + y);
            }
        });
        // After layout, quarters of the size hit window centres in the 2x2 grid: (w/4, h/4) is
        // window 0 and (3w/4, 3h/4) is window 3.
        int w = group.getWidth();
        int h = group.getHeight();
        WindowItemView first = controller.getItemViews().get(0);
        WindowItemView fourth = controller.getItemViews().get(3);

        // Lifted, moved above the group (where the delete bar is) and let go there: no swap.
        drag(w / 4f, h / 4f, w / 4f, -20f, false);
        // With no window under the finger, replaced and swapped carry no target and no dropped
        // event fires. The window keeps serial 0 and slides back to a zero offset.
        assertEquals("[selected 0, replaced 0 -, swapped 0 -]", events.toString());
        assertEquals(0, first.getWindowSerial());
        assertEquals(0f, first.getTranslationY(), 0f);

        // Let go over the fourth window: told first, then the two change places.
        events.clear();
        drag(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, false);
        // The dropped event comes after swapped, by which point the lifted window already carries
        // serial 3.
        assertEquals("[selected 0, replaced 0 3, swapped 0 3, dropped 0 3 3 2]", events.toString());
        assertEquals(3, first.getWindowSerial());
        assertEquals(0, fourth.getWindowSerial());
        // The item list itself is reordered, so the fourth view now sits at index 0.
        assertSame(fourth, controller.getItemViews().get(0));

        // Held at the right edge the page turns; let go over window 5 it lands on page 1.
        events.clear();
        // The drag starts on index 0, which now holds the view with serial 0. It stops 3 px inside
        // the right edge and is held there, which turns the page before the finger moves back over
        // window 5.
        drag(w / 4f, h / 4f, w - 3f, h / 4f, true);
        assertEquals(1, controller.getCurrentPage());
        // It is first over window 1 at the edge, then over window 5 after the page turn. The
        // dragged event fires last, after dropped.
        assertEquals("[selected 0, replaced 0 1, replaced 0 5, swapped 0 5, dropped 0 5 5 2, dragged 0 1 2 5]",
                events.toString());
        // Nothing is left hovered after the release.
        assertNull(controller.getHoveredView());
    }

    /**
     * Replays a whole drag from the same down time t, pausing past the long-press timeout so that
     * the press starts a drag.
     */
    private void drag(float fromX, float fromY, float toX, float toY, boolean holdAtEdge) {
        long t = SystemClock.uptimeMillis();
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        if (holdAtEdge) {
            // The hold gives the edge timer time to turn the page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // A frame draws the page scroll, which is over by now.
            group.computeScroll();
            // Moving 100 px back from the edge puts the finger over a window on the new page, and
            // the up event is sent at that point.
            group.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX - 100, toY, 0));
            toX -= 100;
        }
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
        // Drains the work posted on release so that every callback has fired before the events are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
