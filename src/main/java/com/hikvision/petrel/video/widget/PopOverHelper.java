/*
 * Builds a PopView lazily on the first show and reuses it afterwards, giving it arrow colour and
 * size, padding, the delegate and a content size. The size comes from screen fractions chosen by
 * orientation (updateContentSize) or, when a ContentSizeProvider is set, from rows times item
 * height plus padding. When a provider is set it wins, and it is read again on every show. The
 * anchor view from setAnchorView goes to the PopView constructor, so it must be set before the
 * first show. dismiss only hides the view, so a later show reuses it.
 */
package com.hikvision.petrel.video.widget;

import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.petrel.video.R;

/**
 * help类，协助 popview 显示
 * 类似PopoverController
 */
public class PopOverHelper implements PopOverContent {

    private final ViewGroup parent;
    private PopView popView;
    /**
     * Last computed size in pixels; null until updateContentSize runs or a provider is used.
     */
    private Point contentSize;
    /**
     * Static, so every helper shares one value; each constructor overwrites it from the colour
     * resource, and createPopView applies whatever value is current.
     */
    private static int arrowColor = -1;
    private PopViewCreatedListener popViewListener;
    private ContentSizeProvider contentSizeProvider;
    private PopView.OnConfigurationChangedListener configurationChangedListener;
    private PopViewDelegate delegate;
    private View anchorView;

    public PopOverHelper(@NonNull ViewGroup parent) {
        this.parent = parent;
        arrowColor = parent.getContext().getResources().getColor(R.color.pop_bg_color);
    }

    public void setAnchorView(@NonNull View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * 更新弹框的大小
     * 类似 popoverController.popoverContentSize
     */
    public void updateContentSize() {
        int orientation = parent.getResources().getConfiguration().orientation;
        contentSize = computeContentSize(orientation);
        // Before the first show this only stores the size for createPopView, which replaces it if
        // a provider is set.
        if (popView != null) {
            popView.setContentSizeForViewInPopover(contentSize);
        }
    }

    /**
     * 横竖屏切换，pop size 会变化
     *
     * @param orientation 要变换到的方向
     * @return 变换后的方向的 size
     */
    public Point computeContentSize(int orientation) {
        Point adjust;
        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        // Landscape takes 40% of width and 80% of height, so 1920x1080 gives 768x864; portrait
        // takes 70% and 50%, so 1080x1920 gives 756x960.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (int) (dm.widthPixels * 0.4f);
            int height = (int) (dm.heightPixels * 0.8f);
            adjust = new Point(width, height);
        } else {
            int width = (int) (dm.widthPixels * 0.7f);
            int height = (int) (dm.heightPixels * 0.5f);
            adjust = new Point(width, height);
        }
        return adjust;
    }

    public void setContentSizeProvider(@NonNull ContentSizeProvider contentSizeProvider) {
        this.contentSizeProvider = contentSizeProvider;
    }

    public void setDelegate(PopViewDelegate delegate) {
        this.delegate = delegate;
    }

    private void createPopView() {
        popView = new PopView(parent, anchorView);
        // This offset is read back below to pad the provider-based size on both sides.
        int paddingVal = parent.getResources().getDimensionPixelSize(com.hikvision.petrel.common.R.dimen.size_5dp);
        popView.setPaddingOffset(paddingVal);
        // The listener sees the view before arrow, delegate and size are applied.
        if (popViewListener != null) {
            popViewListener.onPopViewCreated(popView);
        }
        popView.setOnConfigurationChanged(configurationChangedListener);
        popView.setDrawArrowColor(arrowColor);
        int arrowWidth = popView.getContext().getResources()
                .getDimensionPixelSize(com.hikvision.petrel.common.R.dimen.size_40dp);
        int arrowHeight = popView.getContext().getResources()
                .getDimensionPixelSize(com.hikvision.petrel.common.R.dimen.size_20dp);
        popView.setArrowSize(arrowWidth, arrowHeight);
        popView.setDelegateCallback(delegate);
        // Width is item width plus padding on each side, height is rows times item height plus
        // both paddings: 3 rows of 200x48 with 10 px padding give 220x164.
        if (contentSizeProvider != null) {
            int padding = popView.getPaddingOffset();
            int lineCount = contentSizeProvider.getLineCount();
            Point itemSize = contentSizeProvider.getItemSize();
            contentSize = new Point(itemSize.x + padding * 2, lineCount * itemSize.y + padding * 2);
        }
        popView.setContentSizeForViewInPopover(contentSize);
    }

    public void showDefault(View view) {
        // Delegates with a fixed gravity value and touch enabled.
        showAt(view, 15, true);
    }

    /**
     *
     * @param anchor 箭头指向的view
     * @param gravity 箭头指向的方向
     */
    public void showWithGravity(View anchor, int gravity) {
        showAt(anchor, gravity, true);
    }

    public void showAt(View view, int gravity, boolean canTouch) {
        // initAnchor runs only when the view is first built; later calls pass the new anchor and
        // gravity only to show.
        if (popView == null) {
            createPopView();
            popView.initAnchor(view, gravity);
        }
        // Read again on each show so a changed row count resizes the popup before it appears.
        if (contentSizeProvider != null) {
            int padding = popView.getPaddingOffset();
            int lineCount = contentSizeProvider.getLineCount();
            Point itemSize = contentSizeProvider.getItemSize();
            contentSize = new Point(itemSize.x + padding * 2, lineCount * itemSize.y + padding * 2);
            popView.setContentSizeForViewInPopover(contentSize);
        }
        popView.show(view, gravity, canTouch);
    }

    public void dismiss() {
        // Does nothing before the first show; the view is kept, so the next show reuses it.
        if (popView != null) {
            popView.dismiss(false);
        }
    }

}
