package com.hikvision.petrel.video.widget.window;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.hikvision.petrel.video.player.playback.PlaybackWindowView;
import com.hikvision.petrel.video.player.preview.PreviewWindowView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Container of the preview or playback windows. In window mode n it shows n x n windows per page;
 * the pages sit side by side and the group scrolls to the current one, so windows off the page
 * keep their surfaces. State and listeners live in the WindowGroupController returned by
 * getWindowGroupAdapter.
 *
 * <p>Touch: a tap selects the window under it. A horizontal swipe turns the page. A long press
 * lifts a window, which then follows the finger; holding it at the left or right edge turns the
 * page, and releasing it over another window swaps the two. Released anywhere else, for instance
 * over the delete bar above the group, it goes back to its place and the listener decides what to
 * do with it. Swiping and dragging are off while the controller's gestures are off (zoom and
 * fisheye use the touches then).
 *
 * <p>The WindowEventListener is told, as the fragments read it: onItemSelected when a window is
 * lifted, onItemReplaced on every move of it (they show the delete bar and test the area),
 * onItemSwapped when it is let go (they stop it if it was over the delete bar), onItemDropped
 * after it swapped with another window, and onItemDragged after it was let go on another page.
 */
public class WindowGroup extends ViewGroup {

    private static final int PREVIEW_WINDOWS = 16;
    private static final int PLAYBACK_WINDOWS = 4;

    private static final int PAGE_SCROLL_DURATION = 250;
    private static final long EDGE_PAGE_DELAY = 600L;
    private static final float LIFT_SCALE = 1.05F;
    private static final float LIFT_ALPHA = 0.8F;

    private static final int TOUCH_IDLE = 0;
    private static final int TOUCH_PRESSED = 1;
    private static final int TOUCH_SWIPING = 2;
    private static final int TOUCH_DRAGGING = 3;

    private final WindowGroupController controller;
    private int windowMode = 0;
    /**
     * Gap between neighbouring windows, in pixels.
     */
    private final int spacing;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private int touchState = TOUCH_IDLE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int swipeStartScroll;
    private WindowItemView downItem;

    private WindowItemView draggedItem;
    private int dragSourcePage;
    /**
     * Where the finger holds the dragged window, from the window's top left corner.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    private int edgeDirection = 0;
    /**
     * Whether a long press lifts a window for dragging; see setDragEnabled.
     */
    private boolean dragEnabled = true;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchState == TOUCH_PRESSED && downItem != null && canDrag()) {
                touchState = TOUCH_DRAGGING;
                cancelChildTouches();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                startDrag(downItem);
            }
        }
    };

    private final Runnable edgeRunnable = new Runnable() {
        @Override
        public void run() {
            if (draggedItem == null || edgeDirection == 0) {
                return;
            }
            int next = controller.getCurrentPage() + edgeDirection;
            if (next >= 0 && next < controller.getPageCount()) {
                changePage(next, controller.isPageChangeAnimated());
                // Keeps turning while the window is held at the edge.
                postDelayed(this, EDGE_PAGE_DELAY);
            } else {
                edgeDirection = 0;
            }
        }
    };

    public WindowGroup(Context context) {
        this(context, null);
    }

    public WindowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new WindowGroupController(this);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        spacing = Math.max(1, (int) getResources().getDisplayMetrics().density);
        // The dragged window is drawn last, above the others.
        setChildrenDrawingOrderEnabled(true);
    }

    public WindowGroupController getWindowGroupAdapter() {
        return controller;
    }

    /**
     * Builds the 16 preview windows, shown 2 x 2 with the first one selected.
     */
    public void initWindows() {
        createWindows(PREVIEW_WINDOWS, false);
    }

    /**
     * Builds the 4 playback windows, shown 2 x 2 with the first one selected.
     */
    public void initialize() {
        createWindows(PLAYBACK_WINDOWS, true);
    }

    private void createWindows(int count, boolean playback) {
        endTouch();
        removeAllViews();
        List<WindowItemView> items = controller.getItemViews();
        items.clear();
        controller.getHiddenViews().clear();
        for (int i = 0; i < count; i++) {
            WindowItemView item = playback ? new PlaybackWindowView(getContext())
                    : new PreviewWindowView(getContext());
            item.setWindowSerial(i);
            items.add(item);
            addView(item);
        }
        controller.setSelectedItem(items.isEmpty() ? null : items.get(0));
        controller.setCurrentPage(0);
        controller.init(count);
        // init changes nothing here when the mode was already 2, so the pages are worked out again.
        updateScreenIndexes();
        requestLayout();
    }

    /**
     * Turns the long-press drag of windows on or off; tapping and page swiping are not affected.
     * Turning it off ends a drag in progress, putting the window back.
     */
    void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            removeCallbacks(longPressRunnable);
            if (draggedItem != null) {
                cancelDrag();
                endTouch();
            }
        }
    }

    /**
     * Called by the controller after its window mode changed.
     */
    void setWindowMode(int windowMode) {
        if (draggedItem != null) {
            cancelDrag();
        }
        this.windowMode = windowMode;
        updateScreenIndexes();
        requestLayout();
    }

    /**
     * Called by the controller when it moved the current page itself.
     */
    void refreshPage() {
        scroller.forceFinished(true);
        updateHiddenItems();
        scrollTo(controller.getCurrentPage() * getWidth(), 0);
        requestLayout();
    }

    private int windowsPerPage() {
        int mode = Math.max(1, windowMode);
        return mode * mode;
    }

    private void updateScreenIndexes() {
        int perPage = windowsPerPage();
        for (WindowItemView item : controller.getItemViews()) {
            item.setScreenIndex(item.getWindowSerial() / perPage);
        }
        updateHiddenItems();
    }

    /**
     * The controller's hidden views are the windows not on the current page.
     */
    private void updateHiddenItems() {
        List<WindowItemView> hidden = controller.getHiddenViews();
        hidden.clear();
        int page = controller.getCurrentPage();
        for (WindowItemView item : controller.getItemViews()) {
            if (item.getScreenIndex() != page) {
                hidden.add(item);
            }
        }
    }

    /**
     * Makes item the selected window and tells the windows and the listeners. Selecting the
     * selected window again does nothing.
     */
    void selectItem(WindowItemView item) {
        WindowItemView previous = controller.getSelectedView();
        if (item == null || item == previous) {
            return;
        }
        controller.setSelectedItem(item);
        if (previous != null) {
            previous.dispatchWindowSelected(false);
        }
        item.dispatchWindowSelected(true);
        if (controller.getItemSelectListener() != null) {
            controller.getItemSelectListener().onItemSelect(item);
        }
    }

    // ------------------------------------------------------------------ layout

    /**
     * Bounds of the cell at serial, in content coordinates (page p starts at p times the width).
     */
    private void cellBounds(int serial, int width, int height, int[] out) {
        int mode = Math.max(1, windowMode);
        int perPage = mode * mode;
        int page = serial / perPage;
        int index = serial % perPage;
        int row = index / mode;
        int column = index % mode;
        int half = spacing / 2;
        out[0] = page * width + column * width / mode + half;
        out[1] = row * height / mode + half;
        out[2] = page * width + (column + 1) * width / mode - (spacing - half);
        out[3] = (row + 1) * height / mode - (spacing - half);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int[] bounds = new int[4];
        for (WindowItemView item : controller.getItemViews()) {
            cellBounds(item.getWindowSerial(), width, height, bounds);
            item.measure(MeasureSpec.makeMeasureSpec(Math.max(0, bounds[2] - bounds[0]), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, bounds[3] - bounds[1]), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int[] bounds = new int[4];
        for (WindowItemView item : controller.getItemViews()) {
            cellBounds(item.getWindowSerial(), width, height, bounds);
            item.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
        updateHiddenItems();
        if (touchState != TOUCH_SWIPING && scroller.isFinished()) {
            scrollTo(controller.getCurrentPage() * width, 0);
        }
        if (draggedItem != null) {
            updateDragPosition(lastX, lastY);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int dragged = draggedItem == null ? -1 : indexOfChild(draggedItem);
        if (dragged < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return dragged;
        }
        return i >= dragged ? i + 1 : i;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (draggedItem != null) {
                updateDragPosition(lastX, lastY);
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * Moves to page, clamped to the pages there are, and tells the page listener through the
     * controller. Turning the page by hand also moves the selection to the first window of the new
     * page, so the selected window stays in sight.
     */
    private void changePage(int page, boolean animate) {
        page = Math.max(0, Math.min(controller.getPageCount() - 1, page));
        int previous = controller.getCurrentPage();
        controller.setCurrentPage(page);
        updateHiddenItems();
        int targetX = controller.getCurrentPage() * getWidth();
        scroller.forceFinished(true);
        if (animate) {
            scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, PAGE_SCROLL_DURATION);
            postInvalidateOnAnimation();
        } else {
            scrollTo(targetX, 0);
        }
        if (previous != controller.getCurrentPage() && draggedItem == null) {
            WindowItemView selected = controller.getSelectedView();
            if (selected == null || selected.getScreenIndex() != controller.getCurrentPage()) {
                selectItem(firstItemOnPage(controller.getCurrentPage()));
            }
        }
    }

    private WindowItemView firstItemOnPage(int page) {
        WindowItemView first = null;
        for (WindowItemView item : controller.getItemViews()) {
            if (item.getScreenIndex() == page
                    && (first == null || item.getWindowSerial() < first.getWindowSerial())) {
                first = item;
            }
        }
        return first;
    }

    /**
     * The window of the current page under a point in this view's coordinates, other than the
     * dragged one.
     */
    private WindowItemView findItemAt(float x, float y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return null;
        }
        float contentX = x + getScrollX();
        float contentY = y + getScrollY();
        int page = controller.getCurrentPage();
        for (WindowItemView item : controller.getItemViews()) {
            if (item == draggedItem || item.getScreenIndex() != page) {
                continue;
            }
            if (contentX >= item.getLeft() && contentX < item.getRight()
                    && contentY >= item.getTop() && contentY < item.getBottom()) {
                return item;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            if (draggedItem != null) {
                cancelDrag();
            }
            endTouch();
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                scrollTo(scroller.getFinalX(), 0);
            }
            downX = x;
            downY = y;
            lastX = x;
            lastY = y;
            downItem = findItemAt(x, y);
            touchState = TOUCH_PRESSED;
            velocityTracker = VelocityTracker.obtain();
            if (downItem != null && canDrag()) {
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        if (action == MotionEvent.ACTION_POINTER_DOWN && touchState == TOUCH_PRESSED) {
            // A second finger (a pinch in a window) is never a tap, a swipe or a drag.
            removeCallbacks(longPressRunnable);
            touchState = TOUCH_IDLE;
        }
        if (touchState == TOUCH_SWIPING) {
            handleSwipe(ev, action, x);
            return true;
        }
        if (touchState == TOUCH_DRAGGING) {
            handleDrag(action, x, y);
            return true;
        }

        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_PRESSED) {
            lastX = x;
            lastY = y;
            float dx = x - downX;
            float dy = y - downY;
            if (dx * dx + dy * dy > touchSlop * touchSlop) {
                removeCallbacks(longPressRunnable);
                if (canSwipe() && Math.abs(dx) > Math.abs(dy)) {
                    touchState = TOUCH_SWIPING;
                    cancelChildTouches();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The page follows the finger from here on, without jumping by the slop.
                    downX = x;
                    swipeStartScroll = getScrollX();
                    return true;
                }
                // Any other movement belongs to the windows.
                touchState = TOUCH_IDLE;
            }
        }

        super.dispatchTouchEvent(ev);

        if (action == MotionEvent.ACTION_UP) {
            if (touchState == TOUCH_PRESSED && downItem != null) {
                selectItem(downItem);
            }
            endTouch();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            endTouch();
        }
        return true;
    }

    private boolean canDrag() {
        return dragEnabled && controller.isGesturesEnabled();
    }

    private boolean canSwipe() {
        return controller.isGesturesEnabled() && controller.getPageCount() > 1;
    }

    private void handleSwipe(MotionEvent ev, int action, float x) {
        int width = getWidth();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                int maxScroll = Math.max(0, (controller.getPageCount() - 1) * width);
                int scroll = (int) (swipeStartScroll - (x - downX));
                scrollTo(Math.max(0, Math.min(maxScroll, scroll)), 0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                int page = controller.getCurrentPage();
                float dx = x - downX;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getXVelocity();
                if (velocity < -minFlingVelocity * 4 || dx < -width / 3f) {
                    page++;
                } else if (velocity > minFlingVelocity * 4 || dx > width / 3f) {
                    page--;
                }
                changePage(page, controller.isPageChangeAnimated());
                endTouch();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                changePage(controller.getCurrentPage(), controller.isPageChangeAnimated());
                endTouch();
                break;
            default:
                break;
        }
    }

    private void handleDrag(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                lastX = x;
                lastY = y;
                moveDrag(x, y);
                break;
            case MotionEvent.ACTION_UP:
                lastX = x;
                lastY = y;
                dropDrag(x, y);
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                endTouch();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a cancel to the window that had the touch, so that it lets go when the group takes
     * over for a swipe or a drag.
     */
    private void cancelChildTouches() {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void endTouch() {
        removeCallbacks(longPressRunnable);
        touchState = TOUCH_IDLE;
        downItem = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ------------------------------------------------------------------ drag

    private void startDrag(WindowItemView item) {
        draggedItem = item;
        dragSourcePage = controller.getCurrentPage();
        controller.setPressedItem(item);
        dragOffsetX = lastX + getScrollX() - item.getLeft();
        dragOffsetY = lastY + getScrollY() - item.getTop();
        invalidate();
        if (item.isAnimationEnabled()) {
            item.animate().scaleX(LIFT_SCALE).scaleY(LIFT_SCALE).alpha(LIFT_ALPHA).setDuration(150).start();
        }
        if (controller.getItemEventListener() != null) {
            controller.getItemEventListener().onItemDown(item);
        }
        if (controller.getWindowEventListener() != null) {
            controller.getWindowEventListener().onItemSelected(item);
        }
        updateDragPosition(lastX, lastY);
    }

    private void updateDragPosition(float x, float y) {
        if (draggedItem == null) {
            return;
        }
        draggedItem.setTranslationX(x + getScrollX() - dragOffsetX - draggedItem.getLeft());
        draggedItem.setTranslationY(y + getScrollY() - dragOffsetY - draggedItem.getTop());
    }

    private void moveDrag(float x, float y) {
        WindowItemView item = draggedItem;
        if (item == null) {
            return;
        }
        updateDragPosition(x, y);
        controller.setHoveredItem(findItemAt(x, y));
        if (controller.getItemEventListener() != null) {
            controller.getItemEventListener().onItemMove(item);
        }
        if (controller.getWindowEventListener() != null) {
            controller.getWindowEventListener().onItemReplaced(dragSourcePage, item, controller.getHoveredView());
        }

        int direction = 0;
        int page = controller.getCurrentPage();
        if (x < controller.getEdgeSlopLeft() && page > 0) {
            direction = -1;
        } else if (x > getWidth() - controller.getEdgeSlopRight() && page < controller.getPageCount() - 1) {
            direction = 1;
        }
        if (direction != edgeDirection) {
            removeCallbacks(edgeRunnable);
            edgeDirection = direction;
            if (direction != 0) {
                postDelayed(edgeRunnable, EDGE_PAGE_DELAY);
            }
        }
    }

    private void dropDrag(float x, float y) {
        WindowItemView item = draggedItem;
        if (item == null) {
            return;
        }
        WindowItemView target = findItemAt(x, y);
        int page = controller.getCurrentPage();
        WindowGroupController.WindowEventListener listener = controller.getWindowEventListener();
        // Told while the window is still where it was let go, under its own serial.
        if (listener != null) {
            listener.onItemSwapped(page, item, target);
        }
        finishDrag(item);
        if (target != null) {
            int fromSerial = item.getWindowSerial();
            swapItems(item, target);
            if (listener != null) {
                listener.onItemDropped(fromSerial, item, item.getWindowSerial(), controller.getWindowMode());
            }
        }
        if (listener != null && dragSourcePage != page) {
            listener.onItemDragged(dragSourcePage, page, item, controller.getWindowMode(), item.getWindowSerial());
        }
        if (controller.getItemEventListener() != null) {
            controller.getItemEventListener().onItemUp(item);
        }
    }

    private void cancelDrag() {
        WindowItemView item = draggedItem;
        if (item == null) {
            return;
        }
        finishDrag(item);
        if (controller.getItemEventListener() != null) {
            controller.getItemEventListener().onItemCancel(item);
        }
    }

    /**
     * Puts the dragged window back in its cell and clears the drag state.
     */
    private void finishDrag(WindowItemView item) {
        removeCallbacks(edgeRunnable);
        edgeDirection = 0;
        draggedItem = null;
        controller.setPressedItem(null);
        controller.setHoveredItem(null);
        item.animate().cancel();
        item.setTranslationX(0F);
        item.setTranslationY(0F);
        controller.resetItemView(item, false);
        invalidate();
    }

    /**
     * Exchanges the cells of two windows, and keeps the controller's list in cell order.
     */
    private void swapItems(WindowItemView first, WindowItemView second) {
        int serial = first.getWindowSerial();
        first.setWindowSerial(second.getWindowSerial());
        second.setWindowSerial(serial);
        Collections.sort(controller.getItemViews(), new Comparator<WindowItemView>() {
            @Override
            public int compare(WindowItemView a, WindowItemView b) {
                return a.getWindowSerial() - b.getWindowSerial();
            }
        });
        updateScreenIndexes();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (draggedItem != null) {
            cancelDrag();
        }
        endTouch();
    }
}
