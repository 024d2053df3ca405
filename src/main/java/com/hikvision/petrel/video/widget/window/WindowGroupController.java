package com.hikvision.petrel.video.widget.window;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.ViewConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * Window group configuration class
 */
public class WindowGroupController {

    /**
     * Callback when the window mode is switched
     */
    public interface WindowModeListener {
        void onWindowModeChanged(int previousPage, int currentPage, int previousMode, int windowMode);
    }

    /**
     * Callback when page is switched
     */
    public interface PageChangeListener {
        void onPageChanged(int page, int windowMode, int pageCount);
    }

    public interface ItemSelectListener {
        /**
         * Window selected Callback
         * @param item Selected
         */
        void onItemSelect(WindowItemView item);
    }

    public interface ItemEventListener {
        void onItemDown(WindowItemView view);

        void onItemUp(WindowItemView view);

        void onItemMove(WindowItemView view);

        void onItemCancel(WindowItemView view);
    }

    public interface WindowEventListener {
        /**
         * Window drop callback, after the dropped window swapped cells with another
         * @param fromSerial Serial of the dropped window before the swap
         * @param item Dropped window view
         * @param toSerial Serial of the dropped window after the swap
         * @param windowMode Current window mode
         */
        void onItemDropped(int fromSerial, WindowItemView item, int toSerial, int windowMode);

        /**
         * When two windows exchange
         * @param dstScreen Destination screen
         * @param src           Source window
         * @param dst           Destination window
         */
        void onItemSwapped(int dstScreen, WindowItemView src, WindowItemView dst);

        /**
         * When a window is replaced
         * @param srcScreen Source screen
         * @param src           Source Window
         * @param dst           Destination window
         */
        void onItemReplaced(int srcScreen, WindowItemView src, WindowItemView dst);

        /**
         * Window selected callback
         * @param item Source window view
         */
        void onItemSelected(WindowItemView item);

        /**
         * Window drag callback
         * @param src Start screen
         * @param dst End screen
         * @param view          Dragged View
         * @param windowMode    Current window mode
         * @param serial        Serial of the dragged window
         */
        void onItemDragged(int src, int dst, WindowItemView view, int windowMode, int serial);
    }

    public interface ItemTag {
    }

    /**
     * Window group container
     */
    private final WindowGroup group;
    /**
     * Page Switch callback
     */
    private PageChangeListener pageChangeListener = null;
    /**
     * Window selected Callback
     */
    private ItemSelectListener itemSelectListener = null;
    /**
     * Window interact with Callback
     */
    private WindowEventListener windowEventListener = null;
    /**
     * Window item event callback
     */
    private ItemEventListener itemEventListener = null;

    private WindowModeListener windowModeListener = null;

    /**
     * Tag
     */
    private ItemTag itemTag = null;

    private boolean enabled = true;
    private boolean pageChangeAnimated = true;
    private boolean gesturesEnabled = true;

    /**
     * Pressed window
     */
    private WindowItemView pressedView;
    private WindowItemView hoveredView;
    /**
     * Window was selected
     */
    private WindowItemView selectedView;

    private int previousWindowMode;
    private int windowMode;

    private int maxItems = 16;
    private int itemCount = 16;

    private int currentPage = 0;
    private int previousPage = 0;
    private int pageCount = 4;
    private int downX;
    private int downY;
    private int dragX;
    private int dragY;
    private int edgeSlopLeft;
    private int edgeSlopRight;

    /**
     * Window group window list
     */
    private final List<WindowItemView> windowItems = new LinkedList<WindowItemView>();
    private final List<WindowItemView> hiddenItems = new LinkedList<WindowItemView>();

    /**
     * Constructs the
     * @param group the WindowGroup
     */
    WindowGroupController(WindowGroup group) {
        this.group = group;
    }

    /**
     * Sets both the item limit and the current item count, then starts in 2x2 mode. With maxItems
     * 16 that gives 16 / 4 = 4 pages; with maxItems 10 it gives 3 pages (2 full, 1 partial).
     * windowMode starts at 0, so this first setWindowMode(2) call always runs.
     */
    void init(int maxItems) {
        this.maxItems = maxItems;
        itemCount = maxItems;
        // 2x2 windows per page
        setWindowMode(2);

        // Both edges use the same system edge slop, already scaled to the screen density, in
        // pixels.
        edgeSlopLeft = ViewConfiguration.get(group.getContext()).getScaledEdgeSlop();
        edgeSlopRight = ViewConfiguration.get(group.getContext()).getScaledEdgeSlop();
    }

    void setDownX(int x) {
        downX = x;
    }

    void setDownY(int y) {
        downY = y;
    }

    void setDragX(int x) {
        dragX = x;
    }

    void setDragY(int y) {
        dragY = y;
    }

    void setPressedItem(WindowItemView item) {
        pressedView = item;
    }

    void setSelectedItem(WindowItemView item) {
        selectedView = item;
    }

    void setHoveredItem(WindowItemView item) {
        hoveredView = item;
    }

    public int getWindowMode() {
        return windowMode;
    }

    public int getPreviousWindowMode() {
        return previousWindowMode;
    }

    /**
     * Does nothing, and notifies no one, when the mode is unchanged. windowMode must be non-zero,
     * or the division throws ArithmeticException. The page count is itemCount / (mode * mode),
     * rounded up. For example, 16 items in mode 3 gives 16 / 9 = 1 remainder 7, so 2 pages.
     */
    public void setWindowMode(int windowMode) {
        if (windowMode != this.windowMode) {
            previousWindowMode = this.windowMode;
            this.windowMode = windowMode;

            int pages = getItemCount() / (windowMode * windowMode);
            pageCount = (getItemCount() % (windowMode * windowMode) == 0) ? pages : pages + 1;

            // The page count is recomputed before the page moves, so setCurrentPage clamps against
            // the count for the new mode.
            group.setWindowMode(windowMode);
            // Moves to the page holding the selected view so that it stays on screen after the
            // layout change. This may also update previousPage before the listener reads it.
            if (selectedView != null) {
                setCurrentPage(selectedView.getScreenIndex());
            }
            // Fires after the page move, so the listener sees the page for the new mode and not
            // the old one.
            if (windowModeListener != null) {
                windowModeListener.onWindowModeChanged(previousPage, getCurrentPage(), previousWindowMode, windowMode);
            }
        }
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Only clamps from above, down to pageCount - 1. With pageCount 2, a request for page 3
     * becomes page 1. Negative values pass through unchanged. The group is refreshed only when the
     * value was clamped and the page really changed, and the listener is not called when the page
     * stays the same.
     */
    void setCurrentPage(int next) {
        boolean clamped = false;
        for (; next >= pageCount; clamped = true) {
            next--;
        }
        if (currentPage != next) {
            previousPage = currentPage;
            currentPage = next;
            if (clamped) {
                group.refreshPage();
            }
            if (getPageChangeListener() != null) {
                getPageChangeListener().onPageChanged(next, getWindowMode(), getPageCount());
            }
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the live list and not a copy, so changes made by callers change this controller's
     * state.
     */
    public List<WindowItemView> getItemViews() {
        return windowItems;
    }

    /**
     * Returns the hiddenItems list itself.
     */
    public List<WindowItemView> getHiddenViews() {
        return hiddenItems;
    }

    public WindowItemView getSelectedView() {
        return selectedView;
    }

    public WindowItemView getHoveredView() {
        return hoveredView;
    }

    public boolean isPageChangeAnimated() {
        return pageChangeAnimated;
    }

    public boolean isGesturesEnabled() {
        return gesturesEnabled;
    }

    public int getEdgeSlopLeft() {
        return edgeSlopLeft;
    }

    public int getEdgeSlopRight() {
        return edgeSlopRight;
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    /**
     * Reset window view
     * @param view Need to reset the view
     * @param def Unused
     */
    void resetItemView(WindowItemView view, boolean def) {
        if (view != null) {
            if (!view.isAnimationEnabled()) {
                view.setScaleX(1F);
                view.setScaleY(1F);
                view.setAlpha(1F);
            } else {
                synchronized (view) {
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1F, 1F);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1F, 1F);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1F, 1F);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(0L);
                    animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
                    animatorSet.start();
                }
            }
        }
    }

    /**
     * Sets the WindowEventListener
     * @param listener the listener
     */
    public void setWindowEventListener(WindowEventListener listener) {
        windowEventListener = listener;
    }

    WindowEventListener getWindowEventListener() {
        return windowEventListener;
    }

    /**
     * Sets the PageChangeListener
     * @param listener the listener
     */
    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    /**
     * Sets the ItemSelectListener
     * @param listener the listener
     */
    public void setItemClickListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    ItemSelectListener getItemSelectListener() {
        return itemSelectListener;
    }

    ItemEventListener getItemEventListener() {
        return itemEventListener;
    }

    public void setWindowModeListener(WindowModeListener listener) {
        windowModeListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        group.setDragEnabled(enabled);
    }
}
