package com.hikvision.petrel.video.widget;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Pop-over bubble that points an arrow at an anchor view, in the manner of a popover controller.
 * When shown it is added over the whole of the parent given to the constructor; the content view
 * sits in the bubble, inset by the padding offset on every side.
 *
 * <p>The gravity passed to show is a mask of the arrow directions allowed: ARROW_UP (1) puts the
 * bubble below the anchor, ARROW_DOWN (2) above it, ARROW_LEFT (4) to its right and ARROW_RIGHT (8)
 * to its left; ARROW_ANY (15) allows all four. Of the allowed sides, the first in that order with
 * room for the bubble is used, otherwise the roomiest one, with the bubble shrunk to fit. The
 * bubble always lies wholly inside the parent: for an anchor outside it, the arrow points toward
 * the anchor from the parent's edge. The position is worked out again on every layout pass, so it
 * follows the anchor after a rotation.
 */
public class PopView extends ViewGroup {

    public static final int ARROW_UP = 1;
    public static final int ARROW_DOWN = 2;
    public static final int ARROW_LEFT = 4;
    public static final int ARROW_RIGHT = 8;
    public static final int ARROW_ANY = ARROW_UP | ARROW_DOWN | ARROW_LEFT | ARROW_RIGHT;

    private static final long FADE_DURATION = 150L;

    public interface OnConfigurationChangedListener {
        void onConfigurationChanged(PopView popView, Configuration newConfig);
    }

    private final ViewGroup parentView;
    private final View contentView;
    private View anchorView;
    private int arrowDirections = ARROW_ANY;
    /**
     * Side picked by the last layout pass, one of the ARROW_ constants.
     */
    private int arrowDirection = ARROW_UP;
    private int paddingOffset;
    private int arrowWidth;
    private int arrowHeight;
    private final float cornerRadius;
    private Point contentSize;
    /**
     * Set by show: whether a touch outside the bubble dismisses it. When false such touches go
     * through to the views below and the bubble stays.
     */
    private boolean dismissOnOutsideTouch = true;
    private boolean showing = false;

    private PopViewDelegate delegate;
    private OnConfigurationChangedListener configurationChangedListener;

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubbleRect = new RectF();
    private final Path arrowPath = new Path();

    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            ViewParent parent = getParent();
            if (!showing && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(PopView.this);
            }
        }
    };

    public PopView(ViewGroup parent, View contentView) {
        super(parent.getContext());
        this.parentView = parent;
        this.contentView = contentView;
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 4 * density;
        arrowWidth = (int) (16 * density);
        arrowHeight = (int) (8 * density);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(Color.WHITE);
        if (contentView != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            addView(contentView);
        }
    }

    public void setPaddingOffset(int paddingOffset) {
        this.paddingOffset = paddingOffset;
        requestLayout();
    }

    public int getPaddingOffset() {
        return paddingOffset;
    }

    public void setOnConfigurationChanged(OnConfigurationChangedListener listener) {
        this.configurationChangedListener = listener;
    }

    /**
     * Colour of the whole bubble, arrow included.
     */
    public void setDrawArrowColor(int color) {
        bubblePaint.setColor(color);
        invalidate();
    }

    /**
     * Width of the arrow's base and its length from the bubble to the tip, in pixels.
     */
    public void setArrowSize(int width, int height) {
        this.arrowWidth = width;
        this.arrowHeight = height;
        requestLayout();
    }

    public void setDelegateCallback(PopViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Size of the bubble, padding included. Null sizes the bubble to the content's own size.
     */
    public void setContentSizeForViewInPopover(Point contentSize) {
        this.contentSize = contentSize == null ? null : new Point(contentSize);
        requestLayout();
    }

    public void initAnchor(View anchor, int gravity) {
        this.anchorView = anchor;
        this.arrowDirections = (gravity & ARROW_ANY) == 0 ? ARROW_ANY : gravity & ARROW_ANY;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the bubble pointing at anchor, or moves it there if it is already showing; the delegate
     * hears only the first.
     */
    public void show(View anchor, int gravity, boolean canTouch) {
        initAnchor(anchor, gravity);
        dismissOnOutsideTouch = canTouch;
        parentView.removeCallbacks(removeRunnable);
        animate().cancel();
        if (getParent() == null) {
            parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            bringToFront();
            requestLayout();
        }
        if (!showing) {
            showing = true;
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_DURATION).start();
            onShown();
        } else {
            setAlpha(1f);
        }
    }

    /**
     * Does nothing unless showing. The view leaves the parent on a later frame, so this is safe to
     * call from a touch handler of the bubble itself.
     */
    public void dismiss(boolean animated) {
        if (!showing) {
            return;
        }
        showing = false;
        animate().cancel();
        if (animated) {
            animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(removeRunnable).start();
        } else {
            setAlpha(0f);
            parentView.post(removeRunnable);
        }
        onDismissed();
    }

    protected void onShown() {
        if (delegate != null) {
            delegate.onPopViewShow(this);
        }
    }

    protected void onDismissed() {
        if (delegate != null) {
            delegate.onPopViewDismiss(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configurationChangedListener != null) {
            configurationChangedListener.onConfigurationChanged(this, newConfig);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (contentView != null) {
            int maxWidth = Math.max(0, width - 4 * paddingOffset);
            int maxHeight = Math.max(0, height - 4 * paddingOffset);
            if (contentSize != null) {
                contentView.measure(
                        MeasureSpec.makeMeasureSpec(Math.max(0, Math.min(contentSize.x, width) - 2 * paddingOffset), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, Math.min(contentSize.y, height) - 2 * paddingOffset), MeasureSpec.EXACTLY));
            } else {
                contentView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int bubbleWidth;
        int bubbleHeight;
        if (contentSize != null) {
            bubbleWidth = contentSize.x;
            bubbleHeight = contentSize.y;
        } else if (contentView != null) {
            bubbleWidth = contentView.getMeasuredWidth() + 2 * paddingOffset;
            bubbleHeight = contentView.getMeasuredHeight() + 2 * paddingOffset;
        } else {
            bubbleWidth = 2 * paddingOffset;
            bubbleHeight = 2 * paddingOffset;
        }
        int margin = paddingOffset;

        Rect anchor = getAnchorRect(width, height);
        // Room on each side of the anchor, less the arrow and the margin to the edge.
        int roomBelow = height - anchor.bottom - arrowHeight - margin;
        int roomAbove = anchor.top - arrowHeight - margin;
        int roomRight = width - anchor.right - arrowHeight - margin;
        int roomLeft = anchor.left - arrowHeight - margin;

        int[] order = {ARROW_UP, ARROW_DOWN, ARROW_LEFT, ARROW_RIGHT};
        int chosen = 0;
        for (int direction : order) {
            if ((arrowDirections & direction) == 0) {
                continue;
            }
            boolean vertical = direction == ARROW_UP || direction == ARROW_DOWN;
            int room = roomFor(direction, roomBelow, roomAbove, roomRight, roomLeft);
            if (room >= (vertical ? bubbleHeight : bubbleWidth)) {
                chosen = direction;
                break;
            }
        }
        if (chosen == 0) {
            int best = Integer.MIN_VALUE;
            for (int direction : order) {
                if ((arrowDirections & direction) == 0) {
                    continue;
                }
                int room = roomFor(direction, roomBelow, roomAbove, roomRight, roomLeft);
                if (room > best) {
                    best = room;
                    chosen = direction;
                }
            }
        }
        arrowDirection = chosen;

        float left;
        float top;
        float tipX;
        float tipY;
        boolean vertical = chosen == ARROW_UP || chosen == ARROW_DOWN;
        if (vertical) {
            bubbleWidth = Math.min(bubbleWidth, width - 2 * margin);
            bubbleHeight = Math.max(0, Math.min(Math.min(bubbleHeight, height - 2 * margin),
                    chosen == ARROW_UP ? roomBelow : roomAbove));
            left = clamp(anchor.centerX() - bubbleWidth / 2f, margin, width - margin - bubbleWidth);
            top = clamp(chosen == ARROW_UP ? anchor.bottom + arrowHeight : anchor.top - arrowHeight - bubbleHeight,
                    margin, height - margin - bubbleHeight);
            tipX = clamp(anchor.centerX(), left + cornerRadius + arrowWidth / 2f,
                    left + bubbleWidth - cornerRadius - arrowWidth / 2f);
            tipY = clamp(chosen == ARROW_UP ? anchor.bottom : anchor.top, 0, height);
        } else {
            bubbleHeight = Math.min(bubbleHeight, height - 2 * margin);
            bubbleWidth = Math.max(0, Math.min(Math.min(bubbleWidth, width - 2 * margin),
                    chosen == ARROW_LEFT ? roomRight : roomLeft));
            top = clamp(anchor.centerY() - bubbleHeight / 2f, margin, height - margin - bubbleHeight);
            left = clamp(chosen == ARROW_LEFT ? anchor.right + arrowHeight : anchor.left - arrowHeight - bubbleWidth,
                    margin, width - margin - bubbleWidth);
            tipY = clamp(anchor.centerY(), top + cornerRadius + arrowWidth / 2f,
                    top + bubbleHeight - cornerRadius - arrowWidth / 2f);
            tipX = clamp(chosen == ARROW_LEFT ? anchor.right : anchor.left, 0, width);
        }
        bubbleRect.set(left, top, left + bubbleWidth, top + bubbleHeight);
        buildArrow(tipX, tipY);

        if (contentView != null) {
            int contentWidth = Math.max(0, bubbleWidth - 2 * paddingOffset);
            int contentHeight = Math.max(0, bubbleHeight - 2 * paddingOffset);
            if (contentView.getMeasuredWidth() != contentWidth || contentView.getMeasuredHeight() != contentHeight) {
                contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            }
            int contentLeft = (int) left + paddingOffset;
            int contentTop = (int) top + paddingOffset;
            contentView.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
        }
        invalidate();
    }

    private static int roomFor(int direction, int below, int above, int right, int left) {
        switch (direction) {
            case ARROW_UP:
                return below;
            case ARROW_DOWN:
                return above;
            case ARROW_LEFT:
                return right;
            default:
                return left;
        }
    }

    private static float clamp(float value, float min, float max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The anchor's bounds in this view's coordinates. Without an anchor, a point in the middle.
     */
    private Rect getAnchorRect(int width, int height) {
        Rect rect = new Rect(width / 2, height / 2, width / 2, height / 2);
        if (anchorView != null) {
            int[] anchorLocation = new int[2];
            int[] ownLocation = new int[2];
            anchorView.getLocationInWindow(anchorLocation);
            getLocationInWindow(ownLocation);
            int x = anchorLocation[0] - ownLocation[0];
            int y = anchorLocation[1] - ownLocation[1];
            rect.set(x, y, x + anchorView.getWidth(), y + anchorView.getHeight());
        }
        return rect;
    }

    private void buildArrow(float tipX, float tipY) {
        arrowPath.reset();
        float half = arrowWidth / 2f;
        switch (arrowDirection) {
            case ARROW_UP:
                arrowPath.moveTo(tipX, tipY);
                arrowPath.lineTo(tipX + half, bubbleRect.top);
                arrowPath.lineTo(tipX - half, bubbleRect.top);
                break;
            case ARROW_DOWN:
                arrowPath.moveTo(tipX, tipY);
                arrowPath.lineTo(tipX - half, bubbleRect.bottom);
                arrowPath.lineTo(tipX + half, bubbleRect.bottom);
                break;
            case ARROW_LEFT:
                arrowPath.moveTo(tipX, tipY);
                arrowPath.lineTo(bubbleRect.left, tipY - half);
                arrowPath.lineTo(bubbleRect.left, tipY + half);
                break;
            default:
                arrowPath.moveTo(tipX, tipY);
                arrowPath.lineTo(bubbleRect.right, tipY + half);
                arrowPath.lineTo(bubbleRect.right, tipY - half);
                break;
        }
        arrowPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, bubblePaint);
        canvas.drawPath(arrowPath, bubblePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when the content did not take the touch.
        boolean inside = bubbleRect.contains(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !inside) {
            if (!dismissOnOutsideTouch) {
                return false;
            }
            dismiss(true);
        }
        return true;
    }
}
