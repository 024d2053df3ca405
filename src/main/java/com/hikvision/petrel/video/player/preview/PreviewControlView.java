/*
 * A control overlay for a multi-window video preview. It inflates the action bar, the window-count
 * picker, the quality popup, the PTZ direction disc and the landscape PTZ and fisheye bars, and
 * sends all their clicks through one onClick. Every action works on the window passed to
 * setCurrentItemView, which must be set before any click or disc event arrives, and most actions
 * run only while that window's player status is 3. The PTZ, quality, zoom and fisheye panels
 * exclude each other: opening one first closes the others on the window. Zoom and fisheye push the
 * WindowGroupController into window mode 1 and turn its gestures off, and the chosen window mode
 * is saved in InfoCache.
 */
package com.hikvision.petrel.video.player.preview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.util.DensityUtils;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.playlib.model.StreamType;
import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.widget.Direction;
import com.hikvision.petrel.video.widget.NavigationPtzControllerView;
import com.hikvision.petrel.video.widget.PopOverHelper;
import com.hikvision.petrel.video.widget.PopView;
import com.hikvision.petrel.video.widget.PopViewAlignment;
import com.hikvision.petrel.video.widget.PopViewDelegate;
import com.hikvision.petrel.video.widget.PtzPopView;
import com.hikvision.petrel.video.widget.PtzPopViewDelegate;
import com.hikvision.petrel.video.widget.window.WindowGroup;
import com.hikvision.petrel.video.widget.window.WindowGroupController;
import com.hikvision.petrel.video.widget.window.WindowItemView;

/**
 * Serves as the click listener for every button wired below and as the touch listener for the PTZ
 * disc, so onClick and onTouch are the two entry points for user input.
 */
public class PreviewControlView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Landscape PTZ bar. It is shown with the disc only when the window's isEzvizEnabled() is
     * false, and each time the disc is dropped it moves to the corner on the horizontally opposite
     * side.
     */
    private LinearLayout landPtzControlLayout;
    /**
     * Visible only while the fisheye panel is open; onFishEyeClick shows it and hideFishEye,
     * refreshControls and resetControls hide it.
     */
    private LinearLayout landFisheyeControlLayout;
    private RelativeLayout actionBarScrollView;
    private RelativeLayout otherGroup;
    /**
     * The PTZ direction disc. Its arrow changes go to navigationListener, and touches it does not
     * consume drag it around through onTouch.
     */
    private NavigationPtzControllerView ptzNavigationView;

    private ImageButton switchButton;
    private ImageButton captureButton;
    private ImageButton recordButton;
    private ImageButton ptzButton;
    private ImageButton qualityButton;
    private ImageButton soundButton;
    private ImageButton zoomButton;
    private ImageButton talkButton;
    private ImageButton eyeButton;

    private ImageButton fishEyePtzButton;
    private ImageButton fishEye180Button;
    private ImageButton fishEye360Button;
    private ImageButton fishEyeOriginButton;
    protected ImageButton fishEyeSemButton;
    protected ImageButton fishEyeCycButton;
    protected ImageButton fishEyePlaButton;
    protected ImageButton fishEyeCycSplButton;


    private WindowGroup windowGroup;
    /**
     * Stays null until setWindowGroupHelper is called. Every use checks it, so without it the
     * buttons still update but window-mode changes, gesture switching and the cross-window sound
     * and talk handling are skipped.
     */
    private WindowGroupController windowGroupAdapter;
    /**
     * The four window-count images in mode order 1 to 4 (one, four, nine, sixteen). They are
     * cleared together so only one shows as selected.
     */
    private View[] windowModeViews;

    private PopOverHelper qualityPopController;
    private Button qualityHighText;
    private Button qualityStandardText;
    private Button qualityFluentText;
    /**
     * The three stream buttons. They are cleared together before one is marked, which gives them
     * radio-button behavior.
     */
    private View[] qualityViews;

    private ImageButton ptzAutoButton;
    private ImageButton focalDistanceButton;
    private ImageButton focusButton;
    private ImageButton apertureButton;
    private ImageButton presetPointButton;
    /**
     * Holds the four frame buttons but not ptzAutoButton, so choosing a frame never clears auto,
     * and auto is switched off separately through togglePtzAuto.
     */
    private View[] ptzViews;

    /**
     * All eight fisheye mode buttons, cleared, and on open re-enabled, together.
     */
    private View[] fishEyeViews;

    /**
     * Hosts the PTZ frames inside ptzPopView. showFrame(frameType) picks the content and frame 0
     * hides it.
     */
    private PtzControlView ptzControlView;
    /**
     * Content sizes for the PTZ popup, set in initPtzViews. ptzPopSize is one row of four 44dp
     * items. fishEyePopSize, a 5 by 4 grid, is used for frame 4 (presets) despite its name.
     */
    private Point ptzPopSize;
    private Point fishEyePopSize;
    private PtzPopView ptzPopView;
    /**
     * The window every action works on. It is null until setCurrentItemView, and most methods
     * below dereference it without a check.
     */
    private PreviewWindowView currentItemView;

    private PopOverHelper windowIndicatorController;
    private ImageView onePageImage;
    private ImageView fourPageImage;
    private ImageView ninePageImage;
    private ImageView sixteenPageImage;
    private int windowIndicatorVisibility = VISIBLE;

    /**
     * Center of the disc after the latest drag move, handed to both snap methods when the gesture
     * ends. It stays null until the first move.
     */
    private Point touchOffset;
    /**
     * Raw screen coordinates of the previous touch event. They are updated after each move, so
     * each move applies only the delta since the last event.
     */
    private float touchStartX;
    private float touchStartY;

    public PreviewControlView(Context context) {
        super(context);
        initView();
    }

    public PreviewControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this as root makes the layout's views children of this view, so the
        // findViewById calls below resolve against them.
        inflate(getContext(), R.layout.layout_multi_preview_control_content, this);

        otherGroup = (RelativeLayout) findViewById(R.id.other_group);

        initActionButtons();
        initWindowIndicator();
        initQualityPopView();
        initPtzViews();
        initFishEyeViews();
    }

    private void initActionButtons() {
        actionBarScrollView = (RelativeLayout) findViewById(R.id.actionbar_scroll_view);

        switchButton = (ImageButton) findViewById(R.id.player_action_switch_button);
        captureButton = (ImageButton) findViewById(R.id.player_action_capture_button);
        recordButton = (ImageButton) findViewById(R.id.player_action_record_button);
        ptzButton = (ImageButton) findViewById(R.id.player_action_ptz_button);
        qualityButton = (ImageButton) findViewById(R.id.player_action_quality_button);
        soundButton = (ImageButton) findViewById(R.id.player_action_sound_button);
        zoomButton = (ImageButton) findViewById(R.id.player_action_zoom_button);
        talkButton = (ImageButton) findViewById(R.id.player_action_talk_button);
        eyeButton = (ImageButton) findViewById(R.id.player_action_eye_button);

        switchButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        ptzButton.setOnClickListener(this);
        qualityButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        eyeButton.setOnClickListener(this);
    }

    private void initQualityPopView() {
        // The popup content is inflated with no parent, so its buttons are looked up on
        // qualityContent and not on this view.
        View qualityContent = View.inflate(getContext(), R.layout.layout_player_quality_control, null);
        qualityPopController = new PopOverHelper(this);
        qualityPopController.setAnchorView(qualityContent);
        qualityPopController.setContentSizeProvider(new PopViewAlignment(2));
        // The popup's own show and dismiss keep the quality button highlight in step. Dismiss also
        // clears the window's quality flag through hideQuality, so closing the popup by any route
        // ends the quality panel.
        qualityPopController.setDelegate(new PopViewDelegate() {
            @Override
            public void onPopViewShow(PopView popView) {
                qualityButton.setSelected(true);
            }

            @Override
            public void onPopViewDismiss(PopView popView) {
                hideQuality();
                qualityButton.setSelected(false);
            }
        });
        qualityHighText = (Button) qualityContent.findViewById(R.id.quality_high_text);
        qualityStandardText = (Button) qualityContent.findViewById(R.id.quality_standard_text);
        qualityFluentText = (Button) qualityContent.findViewById(R.id.quality_fluent_text);

        qualityHighText.setOnClickListener(this);
        qualityStandardText.setOnClickListener(this);
        qualityFluentText.setOnClickListener(this);

        qualityViews = new View[]{qualityHighText, qualityStandardText, qualityFluentText};
        // HD starts disabled. Only setWindowModeButton(1) enables it again, through
        // setQualityHigh.
        qualityHighText.setEnabled(false);
    }

    private void initPtzViews() {

        ptzNavigationView = (NavigationPtzControllerView) findViewById(R.id.ptz_navigation);
        landPtzControlLayout = (LinearLayout) findViewById(R.id.land_ptz_control_layout);
        ptzAutoButton = (ImageButton) findViewById(R.id.land_ptz_auto_button);
        focalDistanceButton = (ImageButton) findViewById(R.id.land_ptz_focal_distance_button);
        focusButton = (ImageButton) findViewById(R.id.land_ptz_focus_button);
        apertureButton = (ImageButton) findViewById(R.id.land_ptz_aperture_button);
        presetPointButton = (ImageButton) findViewById(R.id.land_ptz_preset_point_button);

        ptzAutoButton.setOnClickListener(this);
        focalDistanceButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        apertureButton.setOnClickListener(this);
        presetPointButton.setOnClickListener(this);

        ptzViews = new View[]{focalDistanceButton, focusButton, apertureButton, presetPointButton};

        // Built with the application context and placed inside ptzPopView rather than in the
        // inflated layout.
        ptzControlView = new PtzControlView(AppContext.getContext());
        ptzPopView = new PtzPopView(this, ptzControlView);
        // currentItemView is still null while the constructor runs, so the control view gets null
        // here and receives the real window later from setCurrentItemView.
        ptzControlView.setCurrentItemView(currentItemView);
        ptzControlView.setControlView(this);

        // Worked sizes: if dp2px(44) gives 88 and dp2px(40) gives 80, ptzPopSize is 352 by 88 and
        // fishEyePopSize is 440 by 320.
        int popItemWidth = DensityUtils.dp2px(44.0F);
        int popItemHeight = DensityUtils.dp2px(40.0F);
        ptzPopSize = new Point(popItemWidth * 4, popItemWidth);
        fishEyePopSize = new Point(popItemWidth * 5, popItemHeight * 4);

        ptzPopView.setPopViewCallback(new PtzPopViewDelegate() {
            @Override
            public void onPtzPopViewShow(PtzPopView view) {
            }

            // Dismissing the PTZ popup by any route deselects all four frame buttons.
            // ptzAutoButton is not touched.
            @Override
            public void onPtzPopViewDismiss(PtzPopView view) {
                focalDistanceButton.setSelected(false);
                focusButton.setSelected(false);
                apertureButton.setSelected(false);
                presetPointButton.setSelected(false);
            }
        });

        // Arrow changes become PTZ start and stop commands, while raw touches also reach onTouch
        // for dragging the disc.
        ptzNavigationView.setOnChangeNavArrowOrientationListener(navigationListener);

        ptzNavigationView.setOnTouchListener(this);
    }

    /**
     * Turns disc direction changes into PTZ commands for the current window. Only the latest
     * direction is kept in lastDirection, so onReset sends the stop (1) for that one direction and
     * then clears it.
     */
    private NavigationPtzControllerView.OnNavArrowChangeListener navigationListener = new NavigationPtzControllerView.OnNavArrowChangeListener() {
        private Direction lastDirection;

        @Override
        public void onDirectionChanged(Direction direction, float distance) {
            // Commands go out only while a window is set and its player status is 3. Otherwise
            // direction changes are ignored and lastDirection keeps its old value.
            if (currentItemView != null && currentItemView.getPlayerStatus() == 3) {
                // Repeated callbacks for the same direction, as the finger moves within one
                // sector, send nothing. Only a change of direction sends a start.
                if (lastDirection != direction) {
                    int command = ptzCommandForDirection(direction);

                    // The arrow is disabled before the -1 check, so this call also runs with -1
                    // when a diagonal is refused.
                    currentItemView.setArrowEnabled(command, false);
                    if (command != -1) {
                        // 0 is sent when a direction begins and 1 when the disc resets, both with
                        // the same command.
                        currentItemView.sendPtzCommand(0, command);
                        lastDirection = direction;
                    }

                }
            }
        }

        @Override
        public void onReset() {
            // With lastDirection null, ptzCommandForDirection returns -1 and no reset is sent.
            // This assumes a current window has been set.
            int command = ptzCommandForDirection(lastDirection);
            // Re-enables the arrow disabled in onDirectionChanged. Like that call, it also runs
            // with -1.
            currentItemView.setArrowEnabled(command, true);

            if (command != -1) {
                currentItemView.sendPtzCommand(1, command);
                // Clearing lastDirection lets the same direction start again on the next push of
                // the disc.
                lastDirection = null;
            }
        }
    };

    /**
     * Gives the disc the first chance to handle each touch. Only touches it does not consume are
     * treated as a drag of the whole disc, which is snapped to a corner when the gesture ends.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float eventX = event.getRawX(), eventY = event.getRawY();

        if (v == ptzNavigationView) {
            // When the disc consumes the event, for its arrows, false is returned so this listener
            // does not claim the event and no drag runs.
            if (ptzNavigationView.onTouchEvent(event)) {
                return false;
            }
            // Returning true on ACTION_DOWN marks the gesture as consumed, so the MOVE and UP
            // events that follow are delivered here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchStartX = eventX;
                    touchStartY = eventY;
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // Example: previous raw point (500, 800) and current (512, 790) give dx 12 and
                    // dy -10, so the disc shifts 12 px right and 10 px up, and (512, 790) becomes
                    // the start for the next move.
                    float dx = eventX - touchStartX;
                    float dy = eventY - touchStartY;
                    touchOffset = dragView(ptzNavigationView, (int) dx, (int) dy);
                    touchStartX = eventX;
                    touchStartY = eventY;
                }
                break;
                case MotionEvent.ACTION_UP:
                // ACTION_UP and every other action, cancel included, snap the disc and the
                // landscape bar using the last dragged center. If no move has happened since the
                // view was created, touchOffset is null, nothing snaps, and the event is not
                // claimed.
                default: {
                    if (touchOffset == null) {
                        return false;
                    }
                    // Both snaps use the disc's center, so the landscape bar lands on the
                    // horizontally opposite side and on the same vertical side as the disc.
                    alignPtzControl(ptzNavigationView, touchOffset.x, touchOffset.y, true);
                    alignLandPtzControl(landPtzControlLayout, touchOffset.x, touchOffset.y, true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * View通过不停改变layout位置来实现拖动，返回拖动后的中心点。
     *
     * @param v The view being dragged by user.
     * @param x horizontal movement distance.
     * @param y vertical movement distance.
     */

    private Point dragView(View v, int x, int y) {
        // Moves the view by calling layout() on its current bounds shifted by the deltas, without
        // changing layout params. Example: left 100, top 200, size 300 by 300, x 10, y -5 give
        // bounds (110, 195) to (410, 495) and center (260, 345), in the coordinates of the view's
        // parent.
        int l = v.getLeft() + x;
        int r = l + v.getWidth();
        int t = v.getTop() + y;
        int b = t + v.getHeight();

        v.layout(l, t, r, b);
        int centerX = (l + r) / 2;
        int centerY = (t + b) / 2;
        v.postInvalidate();
        return new Point(centerX, centerY);
    }

    /**
     * 控制PTZ方向控制盘的对齐，根据点击的位置对齐到四个角.
     *
     * @param v  PTZ方向控制盘。
     * @param x  控制盘中心x坐标
     * @param y  控制盘中心y坐标
     * @param isAnim 是否执行对齐动画
     */
    private void alignPtzControl(View v, int x, int y, boolean isAnim) {
        if (v == null) {
            return;
        }

        int left = v.getLeft();
        int right = left + v.getWidth();
        int top = v.getTop();
        int bottom = top + v.getHeight();

        // The quadrant is judged against half of this view's measured width and height.
        int parentWidth = this.getMeasuredWidth();
        int parentHeight = this.getMeasuredHeight();

        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int paddingTop = v.getPaddingTop();
        // The view's own padding serves as its margin from the parent's edges. The bottom gets an
        // extra 100 raw pixels (not dp) on top of it.
        int paddingBottom = v.getPaddingBottom() + 100;

        // 20dp converted to pixels, for example 60 at density 3. It is the starting translation of
        // the snap animation.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                AppContext.getContext().getResources().getDisplayMetrics());
        int transX = 0;
        int transY = 0;
        // Points exactly on a half line match the earlier branch, so x equal to half the width
        // with y in the top half picks top-left. Example: parent 1080 by 1920 and center (300,
        // 1500): x ≤ 540 and y ≥ 960 select bottom-left, giving left = paddingLeft and top = 1920
        // − (paddingBottom + 100) − height.
        if (x <= parentWidth / 2 && y <= parentHeight / 2) {
            left = paddingLeft;
            right = paddingLeft + v.getWidth();
            top = paddingTop;
            bottom = paddingTop + v.getHeight();
            transX = offset;
            transY = offset;
        } else if (x >= parentWidth / 2 && y <= parentHeight / 2) {
            left = parentWidth - paddingRight - v.getWidth();
            right = parentWidth - paddingRight;
            top = paddingTop;
            bottom = paddingTop + v.getHeight();
            transX = -offset;
            transY = offset;
        } else if (x <= parentWidth / 2 && y >= parentHeight / 2) {
            left = paddingLeft;
            right = paddingLeft + v.getWidth();
            top = parentHeight - paddingBottom - v.getHeight();
            bottom = parentHeight - paddingBottom;
            transX = offset;
            transY = -offset;
        } else if (x >= parentWidth / 2 && y >= parentHeight / 2) {
            left = parentWidth - paddingRight - v.getWidth();
            right = parentWidth - paddingRight;
            top = parentHeight - paddingBottom - v.getHeight();
            bottom = parentHeight - paddingBottom;
            transX = -offset;
            transY = -offset;
        }

        // The final bounds are set at once. The animation then starts the view 20dp inside its
        // corner through translation and slides it back to zero, so only that last stretch is
        // visibly animated.
        v.layout(left, top, right, bottom);
        v.postInvalidate();
        // Both callers pass true. With false the view would jump into place with no animation.
        if (isAnim) {
            animateTranslation(v, transX, transY, 0, 0);
        }
    }

    /**
     * 控制全屏PTZ控制栏的对齐，根据点击的位置对齐到水平方向另一侧的角.
     *
     * @param v  全屏PTZ控制栏。
     * @param x  控制盘中心x坐标
     * @param y  控制盘中心y坐标
     * @param isAnim 是否执行对齐动画
     */
    private void alignLandPtzControl(View v, int x, int y, boolean isAnim) {
        if (v == null) {
            return;
        }

        int left = v.getLeft();
        int right = left + v.getWidth();
        int top = v.getTop();
        int bottom = top + v.getHeight();

        int parentWidth = this.getMeasuredWidth();
        int parentHeight = this.getMeasuredHeight();

        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int paddingTop = v.getPaddingTop();
        // Same margins as alignPtzControl: the view's own padding, plus 100 raw pixels at the
        // bottom.
        int paddingBottom = v.getPaddingBottom() + 100;

        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                AppContext.getContext().getResources().getDisplayMetrics());
        int transX = 0;
        int transY = 0;
        // Mirrors alignPtzControl horizontally. A disc center in the left half puts the bar on the
        // right edge and the reverse, while the vertical side follows the disc. Example: center
        // (300, 1500) in a 1080 by 1920 parent gives left = 1080 − paddingRight − width and bottom
        // = 1920 − paddingBottom − 100.
        if (x <= parentWidth / 2 && y <= parentHeight / 2) {
            left = parentWidth - paddingRight - v.getWidth();
            right = parentWidth - paddingRight;
            top = paddingTop;
            bottom = paddingTop + v.getHeight();
            transX = -offset;
            transY = offset;
        } else if (x >= parentWidth / 2 && y <= parentHeight / 2) {
            left = paddingLeft;
            right = paddingLeft + v.getWidth();
            top = paddingTop;
            bottom = paddingTop + v.getHeight();
            transX = offset;
            transY = offset;
        } else if (x <= parentWidth / 2 && y >= parentHeight / 2) {
            left = parentWidth - paddingRight - v.getWidth();
            right = parentWidth - paddingRight;
            top = parentHeight - paddingBottom - v.getHeight();
            bottom = parentHeight - paddingBottom;
            transX = -offset;
            transY = -offset;
        } else if (x >= parentWidth / 2 && y >= parentHeight / 2) {
            left = paddingLeft;
            right = paddingLeft + v.getWidth();
            top = parentHeight - paddingBottom - v.getHeight();
            bottom = parentHeight - paddingBottom;
            transX = offset;
            transY = -offset;
        }
        v.layout(left, top, right, bottom);
        v.postInvalidate();
        if (isAnim) {
            animateTranslation(v, transX, transY, 0, 0);
        }
    }

    /**
     * PTZ 方向控制盘对齐时的动画效果.
     *
     * @param v      PTZ方向控制盘.
     * @param startX 动画起始x坐标.
     * @param startY 动画起始y坐标.
     * @param endX   动画结束的x坐标
     * @param endY   动画结束的y坐标
     */
    private void animateTranslation(View v, float startX, float startY, float endX, float endY) {
        // ObjectAnimator drives the translationX and translationY properties by name. The view's
        // layout bounds stay as the align methods set them, and only the drawn offset changes.
        ObjectAnimator animatorX = ObjectAnimator
                .ofFloat(v, "translationX", startX, endX);
        ObjectAnimator animatorY = ObjectAnimator
                .ofFloat(v, "translationY", startY, endY);
        AnimatorSet set = new AnimatorSet();
        // Both axes run together over 1000 ms and end at the given end values, which are 0 from
        // both align methods.
        set.setDuration(1000);
        set.playTogether(animatorX, animatorY);
        set.start();
    }

    private int ptzCommandForDirection(Direction direction) {
        // -1 means no command. Diagonals return -1 whenever isEzvizEnabled() is true, so such
        // windows only get the four straight directions. isEzvizEnabled() is queried only for
        // diagonals, so a null direction returns -1 without touching the window.
        int command = -1;
        // Command numbers: UP 21, DOWN 22, LEFT 23, RIGHT 24, LEFT_UP 25, UP_RIGHT 26, DOWN_LEFT
        // 27, RIGHT_DOWN 28. The same number goes with the start (0) and the stop (1).
        if (direction == Direction.LEFT) {
            command = 23;
        } else if (direction == Direction.DOWN) {
            command = 22;
        } else if (direction == Direction.DOWN_LEFT) {
            if (!currentItemView.isEzvizEnabled()) {
                command = 27;
            }
        } else if (direction == Direction.UP_RIGHT) {
            if (!currentItemView.isEzvizEnabled()) {
                command = 26;
            }
        } else if (direction == Direction.RIGHT_DOWN) {
            if (!currentItemView.isEzvizEnabled()) {
                command = 28;
            }
        } else if (direction == Direction.RIGHT) {
            command = 24;
        } else if (direction == Direction.UP) {
            command = 21;
        } else if (direction == Direction.LEFT_UP) {
            if (!currentItemView.isEzvizEnabled()) {
                command = 25;
            }
        }
        return command;
    }

    private void initFishEyeViews() {
        landFisheyeControlLayout = (LinearLayout) findViewById(R.id.land_fisheye_control_layout);

        fishEyePtzButton = (ImageButton) findViewById(R.id.land_fish_eye_ptz_button);
        fishEye180Button = (ImageButton) findViewById(R.id.land_fish_eye_180_button);
        fishEye360Button = (ImageButton) findViewById(R.id.land_fish_eye_360_button);
        fishEyeOriginButton = (ImageButton) findViewById(R.id.land_fish_eye_origin_button);
        fishEyeSemButton = (ImageButton) findViewById(R.id.land_fish_eye_sem_button);
        fishEyeCycButton = (ImageButton) findViewById(R.id.land_fish_eye_cyc_button);
        fishEyePlaButton = (ImageButton) findViewById(R.id.land_fish_eye_pla_button);
        fishEyeCycSplButton = (ImageButton) findViewById(R.id.land_fish_eye_cyc_spl_button);

        fishEyePtzButton.setOnClickListener(this);
        fishEye180Button.setOnClickListener(this);
        fishEye360Button.setOnClickListener(this);
        fishEyeOriginButton.setOnClickListener(this);
        fishEyeSemButton.setOnClickListener(this);
        fishEyeCycButton.setOnClickListener(this);
        fishEyePlaButton.setOnClickListener(this);
        fishEyeCycSplButton.setOnClickListener(this);

        // Listed in the same order as the mode numbers onClick passes, so index i holds the button
        // for mode i, from 0 (PTZ) to 7 (cyc_spl).
        fishEyeViews = new View[]{fishEyePtzButton, fishEye180Button, fishEye360Button,
                fishEyeOriginButton, fishEyeSemButton, fishEyeCycButton, fishEyePlaButton, fishEyeCycSplButton};
    }

    private void initWindowIndicator() {
        View switchContent = View.inflate(getContext(), R.layout.layout_multi_window_indicator, null);
        // Same popup pattern as the quality popup. Its delegate only keeps the switch button
        // highlight in step with the popup.
        windowIndicatorController = new PopOverHelper(this);
        windowIndicatorController.setAnchorView(switchContent);
        PopViewAlignment alignment = new PopViewAlignment(1);
        windowIndicatorController.setContentSizeProvider(alignment);
        windowIndicatorController.setDelegate(new PopViewDelegate() {
            @Override
            public void onPopViewShow(PopView popView) {
                switchButton.setSelected(true);
            }

            @Override
            public void onPopViewDismiss(PopView popView) {
                switchButton.setSelected(false);
            }
        });
        onePageImage = (ImageView) switchContent.findViewById(R.id.one_page_image);
        fourPageImage = (ImageView) switchContent.findViewById(R.id.four_page_image);
        ninePageImage = (ImageView) switchContent.findViewById(R.id.nine_page_image);
        sixteenPageImage = (ImageView) switchContent.findViewById(R.id.sixteen_page_image);

        ninePageImage.setOnClickListener(this);
        fourPageImage.setOnClickListener(this);
        onePageImage.setOnClickListener(this);
        sixteenPageImage.setOnClickListener(this);

        // Order matches window modes 1 to 4, as used by selectWindowMode and setWindowModeButton.
        windowModeViews = new View[]{onePageImage, fourPageImage, ninePageImage, sixteenPageImage};
    }

    /**
     * Applies the window mode saved in InfoCache to the picker and the group, and writes a label
     * into the given text view: mode 1 "1/16", 2 "1/4", 3 "1/2", 4 "1/1". Any other saved value
     * falls back to mode 2, and selectWindowMode then saves 2 back. If the matching image is
     * already selected, selectWindowMode does nothing but the label is still set.
     */
    public void setDefaultWindowMode(TextView currentWindowModeText) {
        int currentWindowMode = InfoCache.getIns().getWindowMode();

        switch (currentWindowMode) {
            case 1:
                selectWindowMode(onePageImage, 1);
                currentWindowModeText.setText("1/16");
                break;
            case 2:
                selectWindowMode(fourPageImage, 2);
                currentWindowModeText.setText("1/4");
                break;
            case 3:
                selectWindowMode(ninePageImage, 3);
                currentWindowModeText.setText("1/2");
                break;
            case 4:
                selectWindowMode(sixteenPageImage, 4);
                currentWindowModeText.setText("1/1");
                break;
            default:
                selectWindowMode(fourPageImage, 2);
                currentWindowModeText.setText("1/4");
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showControlLayouts();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void showControlLayouts() {
        otherGroup.setVisibility(VISIBLE);
        actionBarScrollView.setVisibility(VISIBLE);
    }

    /**
     * Each branch accepts a portrait id and a land_ id and then acts on the fields looked up in
     * this layout rather than on v. Only the switch and quality branches use v, as the popup
     * anchor. Ids that match no branch are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.one_page_image || id == R.id.land_one_page_image) {
            selectWindowMode(onePageImage, 1);
        } else if (id == R.id.four_page_image || id == R.id.land_four_page_image) {
            selectWindowMode(fourPageImage, 2);
        } else if (v.getId() == R.id.nine_page_image || id == R.id.land_nine_page_image) {
            selectWindowMode(ninePageImage, 3);
        } else if (v.getId() == R.id.sixteen_page_image || id == R.id.land_sixteen_page_image) {
            selectWindowMode(sixteenPageImage, 4);
        } else if (id == R.id.player_action_switch_button) {
            windowIndicatorController.showWithGravity(v, 2);
        } else if (id == R.id.player_action_capture_button || id == R.id.land_action_capture_button) {
            onCaptureClick();
        } else if (id == R.id.player_action_record_button || id == R.id.land_action_record_button) {
            onRecordClick();
        } else if (id == R.id.player_action_ptz_button || id == R.id.land_action_ptz_button) {
            onPtzClick();
        } else if (id == R.id.player_action_quality_button || id == R.id.land_action_quality_button) {
            showQualityPopup(v);
        } else if (id == R.id.player_action_sound_button || id == R.id.land_action_sound_button) {
            onSoundClick();
        } else if (id == R.id.player_action_zoom_button || id == R.id.land_action_zoom_button) {
            onZoomClick();
        } else if (id == R.id.player_action_talk_button || id == R.id.land_action_talk_button) {
            onTalkClick();
        } else if (id == R.id.player_action_eye_button || id == R.id.land_action_eye_button) {
            onFishEyeClick();
        } else if (id == R.id.ptz_auto_button || id == R.id.land_ptz_auto_button) {
            togglePtzAuto(ptzAutoButton);
        } else if (id == R.id.ptz_focal_distance_button || id == R.id.land_ptz_focal_distance_button) {
            selectPtzFrame(focalDistanceButton, 1);
        } else if (id == R.id.ptz_focus_button || id == R.id.land_ptz_focus_button) {
            selectPtzFrame(focusButton, 2);
        } else if (id == R.id.ptz_aperture_button || id == R.id.land_ptz_aperture_button) {
            selectPtzFrame(apertureButton, 3);
        } else if (id == R.id.ptz_preset_point_button || id == R.id.land_ptz_preset_point_button) {
            selectPtzFrame(presetPointButton, 4);
        } else if (id == R.id.quality_high_text || id == R.id.land_quality_high_text) {
            selectStreamType(qualityHighText, StreamType.STREAM_HD);
        } else if (id == R.id.quality_standard_text || id == R.id.land_quality_standard_text) {
            selectStreamType(qualityStandardText, StreamType.STREAM_SD);
        } else if (id == R.id.quality_fluent_text || id == R.id.land_quality_fluent_text) {
            selectStreamType(qualityFluentText, StreamType.STREAM_LD);
        } else if (id == R.id.land_fish_eye_ptz_button) {
            selectFishEyeMode(fishEyePtzButton, 0);
        } else if (id == R.id.land_fish_eye_180_button) {
            selectFishEyeMode(fishEye180Button, 1);
        } else if (id == R.id.land_fish_eye_360_button) {
            selectFishEyeMode(fishEye360Button, 2);
        } else if (id == R.id.land_fish_eye_origin_button) {
            selectFishEyeMode(fishEyeOriginButton, 3);
        } else if (id == R.id.land_fish_eye_sem_button) {
            selectFishEyeMode(fishEyeSemButton, 4);
        } else if (id == R.id.land_fish_eye_cyc_button) {
            selectFishEyeMode(fishEyeCycButton, 5);
        } else if (id == R.id.land_fish_eye_pla_button) {
            selectFishEyeMode(fishEyePlaButton, 6);
        } else if (id == R.id.land_fish_eye_cyc_spl_button) {
            selectFishEyeMode(fishEyeCycSplButton, 7);
        }
    }

    /**
     * Call this before window-mode, zoom, fisheye, sound or talk actions need to reach the group.
     * Until then the controller is null and those steps are skipped.
     */
    public void setWindowGroupHelper(@NonNull WindowGroup windowGroup) {
        this.windowGroupAdapter = windowGroup.getWindowGroupAdapter();
        this.windowGroup = windowGroup;
    }

    public void setWindowIndicatorVisibility(int visibility) {
        windowIndicatorVisibility = visibility;
    }

    /**
     * The argument must be a PreviewWindowView because it is cast. It is passed on to
     * ptzControlView so PTZ frames act on the same window. The new window gets three callbacks:
     * talk state drives talkButton, surface release runs resetControls, and PTZ auto completion
     * flips the auto button. The buttons are then refreshed from the window's state.
     */
    public void setCurrentItemView(WindowItemView currentItemView) {
        this.currentItemView = (PreviewWindowView) currentItemView;
        if (ptzControlView != null) {
            ptzControlView.setCurrentItemView(currentItemView);
        }
        this.currentItemView.setVoiceTalkOpenListener(new PreviewWindowView.VoiceTalkOpenListener() {
            @Override
            public void onVoiceTalkOpened(boolean open) {
                if (open) {
                    talkButton.setSelected(true);
                } else {
                    talkButton.setSelected(false);
                }
            }
        });
        this.currentItemView.setSurfaceCallback(new PreviewWindowView.SurfaceCallback() {
            @Override
            public void onSurfaceReleased() {
                PreviewControlView.this.resetControls();
            }
        });
        this.currentItemView.setPtzAutoListener(new PreviewWindowView.PtzAutoListener() {
            @Override
            public void onPtzAutoComplete() {
                // togglePtzAuto flips the button and passes the new state to the window through
                // setPtzActive.
                togglePtzAuto(ptzAutoButton);
            }
        });

        refreshControls();
    }

    /**
     * Syncs the button highlights with the current window, for example after the selected window
     * changes. The fisheye bar, quality and eye highlights are cleared every time, even if the
     * window still has fisheye or quality open. At player status 3 the record, sound, zoom, talk
     * and PTZ states are read from the window. Otherwise they are cleared and the PTZ views
     * hidden.
     */
    public void refreshControls() {
        landFisheyeControlLayout.setVisibility(GONE);
        qualityButton.setSelected(false);
        eyeButton.setSelected(false);

        if (currentItemView.getPlayerStatus() == 3) {
            // 设置录像按钮，录像是否正在录像则高亮，否则不高亮。
            if (currentItemView.isRecording()) {
                recordButton.setSelected(true);
            } else {
                recordButton.setSelected(false);
            }

            if (currentItemView.isAudioOn()) {
                soundButton.setSelected(true);
            } else {
                soundButton.setSelected(false);
            }

            if (currentItemView.isZoomOn()) {
                zoomButton.setSelected(true);
            } else {
                zoomButton.setSelected(false);
            }

            if (currentItemView.isVoiceTalking()) {
                talkButton.setSelected(true);
            } else {
                talkButton.setSelected(false);
            }

            // The disc follows isPtzVisible(). The landscape bar also needs isEzvizEnabled() to be
            // false, the same rule onPtzClick uses.
            if (currentItemView.isPtzVisible()) {
                if (!currentItemView.isEzvizEnabled()) {
                    landPtzControlLayout.setVisibility(VISIBLE);
                } else {
                    landPtzControlLayout.setVisibility(GONE);
                }

                ptzNavigationView.setVisibility(VISIBLE);
                ptzButton.setSelected(true);
            } else {
                ptzNavigationView.setVisibility(GONE);
                landPtzControlLayout.setVisibility(GONE);
                ptzButton.setSelected(false);
            }
        } else {
            // captureButton is cleared only in this branch. The status-3 branch leaves it as it
            // was.
            captureButton.setSelected(false);
            recordButton.setSelected(false);
            soundButton.setSelected(false);
            zoomButton.setSelected(false);
            talkButton.setSelected(false);
            ptzNavigationView.setVisibility(GONE);
            landPtzControlLayout.setVisibility(GONE);
            ptzButton.setSelected(false);
        }
    }

    /**
     * Runs when the window's surface is released. It first clears every control's UI, then
     * switches off each feature still on in the window through its toggle, so the window ends with
     * every feature off too. PTZ auto goes through togglePtzAuto, so the window also gets
     * setPtzActive(false). The fisheye panel is closed only by setFishEyeVisible(false); the
     * closeFishEyeMode call and the button re-enabling that hideFishEye does are not run here.
     */
    public void resetControls() {
        ptzNavigationView.setVisibility(GONE);
        landPtzControlLayout.setVisibility(GONE);
        landFisheyeControlLayout.setVisibility(GONE);
        qualityButton.setSelected(false);

        ptzButton.setSelected(false);
        captureButton.setSelected(false);
        recordButton.setSelected(false);
        soundButton.setSelected(false);
        zoomButton.setSelected(false);
        talkButton.setSelected(false);
        eyeButton.setSelected(false);

        for (View view : ptzViews) {
            view.setSelected(false);
        }
        if (ptzAutoButton.isSelected()) {
            togglePtzAuto(ptzAutoButton);
        }

        if (currentItemView.isPtzVisible()) {
            currentItemView.setPtzVisible(false);
        }

        if (currentItemView.isFishEyeVisible()) {
            currentItemView.setFishEyeVisible(false);
        }
        // Each toggle runs only after its check returns true, so here a toggle only switches a
        // feature off, never on.
        if (currentItemView.isZoomOn()) {
            currentItemView.toggleZoom();
        }
        if (currentItemView.isVoiceTalking()) {
            currentItemView.toggleVoiceTalk();
        }
        if (currentItemView.isAudioOn()) {
            currentItemView.toggleAudio();
        }
        if (currentItemView.isRecording()) {
            currentItemView.toggleRecording();
        }

        for (View view : fishEyeViews) {
            view.setSelected(false);
        }
    }

    /**
     * Works only at player status 3. When InfoCache reports decode mode, a short toast is shown
     * instead of capturing. The capture button highlight is not changed.
     */
    private void onCaptureClick() {
        if (currentItemView.getPlayerStatus() == 3) {
            if (InfoCache.getIns().isDecode()) {
                ToastUtils.showShort(R.string.decode_not_support);
            } else {
                currentItemView.capturePicture();
            }
        }
    }

    private void onRecordClick() {
        if (currentItemView.getPlayerStatus() == 3) {
            // The toggle runs first and the button then reads isRecording(), so the highlight
            // shows the window's real state even if the toggle did not take effect.
            currentItemView.toggleRecording();
            if (currentItemView.isRecording()) {
                recordButton.setSelected(true);
            } else {
                recordButton.setSelected(false);
            }
        }
    }

    /**
     * Keeps sound on at most one window. Every other window in the group has talk and audio
     * switched off, the current window's talk is stopped, and then its audio is toggled. Example:
     * A plays sound and the user taps sound on B, so A's audio goes off and B's comes on; tapping
     * again turns B off and all windows are silent. Without a controller only the current window
     * is handled.
     */
    private void onSoundClick() {
        if (currentItemView.getPlayerStatus() == 3) {
            if (windowGroupAdapter != null) {
                for (WindowItemView itemView : windowGroupAdapter.getItemViews()) {
                    // Every item view in the group must be a PreviewWindowView for this cast.
                    PreviewWindowView previewWindowView = (PreviewWindowView) itemView;
                    // The current window is skipped in this loop and handled after it, where its
                    // audio is toggled instead of only switched off.
                    if (!previewWindowView.equals(currentItemView)) {
                        if (previewWindowView.isVoiceTalking()) {
                            previewWindowView.toggleVoiceTalk();
                        }
                    }
                    if (!previewWindowView.equals(currentItemView)) {
                        if (previewWindowView.isAudioOn()) {
                            previewWindowView.toggleAudio();
                        }
                    }
                }
            }
            if (currentItemView.isVoiceTalking()) {
                currentItemView.toggleVoiceTalk();
                talkButton.setSelected(false);
            }
            currentItemView.toggleAudio();
            if (currentItemView.isAudioOn()) {
                soundButton.setSelected(true);
            } else {
                soundButton.setSelected(false);
            }
        }
    }

    /**
     * Mirror of onSoundClick with the roles swapped. Other windows lose talk and audio, the
     * current window's audio is stopped, then its talk is toggled, so at most one window talks and
     * that window has no audio on.
     */
    private void onTalkClick() {
        if (currentItemView.getPlayerStatus() == 3) {
            if (windowGroupAdapter != null) {
                for (WindowItemView itemView : windowGroupAdapter.getItemViews()) {
                    PreviewWindowView previewWindowView = (PreviewWindowView) itemView;
                    if (!previewWindowView.equals(currentItemView)) {
                        if (previewWindowView.isVoiceTalking()) {
                            previewWindowView.toggleVoiceTalk();
                        }
                    }
                    if (!previewWindowView.equals(currentItemView)) {
                        if (previewWindowView.isAudioOn()) {
                            previewWindowView.toggleAudio();
                        }
                    }
                }
            }
            if (currentItemView.isAudioOn()) {
                currentItemView.toggleAudio();
                soundButton.setSelected(false);
            }
            currentItemView.toggleVoiceTalk();
            if (currentItemView.isVoiceTalking()) {
                talkButton.setSelected(true);
            } else {
                talkButton.setSelected(false);
            }
        }
    }

    /**
     * Toggles the PTZ panel. Before that, any open quality, zoom or fisheye panel on the window is
     * closed, so only one panel is active. Tapping again closes the panel through hidePtzControls.
     */
    private void onPtzClick() {
        if (currentItemView.getPlayerStatus() == 3) {
            // PTZ opens only when hasPtzRight() is true. Otherwise the no-permission toast is
            // shown and nothing changes.
            if(!currentItemView.hasPtzRight()){
                ToastUtils.showLong(R.string.no_permission);
            }else {
                if (currentItemView.isQualityVisible()) {
                    hideQuality();
                }
                if (currentItemView.isZoomOn()) {
                    hideZoom();
                }
                if (currentItemView.isFishEyeVisible()){
                    hideFishEye();
                }
                if (currentItemView.isPtzVisible()) {
                    hidePtzControls();
                } else {
                    currentItemView.setPtzVisible(true);

                    // The landscape bar appears only when isEzvizEnabled() is false. The disc is
                    // shown either way.
                    if (!currentItemView.isEzvizEnabled()) {
                        landPtzControlLayout.setVisibility(VISIBLE);
                    } else {
                        landPtzControlLayout.setVisibility(GONE);
                    }

                    // 显示 PTZ 方向控制盘。
                    ptzNavigationView.setVisibility(VISIBLE);
                    ptzButton.setSelected(true);
                    // Same call hidePtzControls makes after hiding, so the window updates its PTZ
                    // display after each change of the flag.
                    currentItemView.updatePtzVisibility();
                }

            }

        }
    }

    /**
     * Closes the other panels, then toggles the quality popup. On open, the stream buttons are
     * cleared and the one matching the window's current stream is marked, so the popup reflects
     * that window even after another window was viewed. When quality is already visible, this
     * branch only clears the window flag through hideQuality and does not dismiss the popup.
     */
    private void showQualityPopup(View v) {
        if (currentItemView.getPlayerStatus() == 3) {
            if (currentItemView.isPtzVisible()) {
                hidePtzControls();
            }

            if (currentItemView.isZoomOn()) {
                hideZoom();
            }
            if (currentItemView.isFishEyeVisible()){
                hideFishEye();
            }

            if (currentItemView.isQualityVisible()) {
                hideQuality();
            } else {
                qualityPopController.showWithGravity(v, 2);
                currentItemView.setQualityVisible(true);

                //显示当前窗口的码流。
                for (View view : qualityViews) {
                    view.setSelected(false);
                }
                // Any other stream type leaves all three buttons unmarked.
                switch (currentItemView.getStreamType()) {
                    case STREAM_HD:
                        qualityHighText.setSelected(true);
                        break;
                    case STREAM_SD:
                        qualityStandardText.setSelected(true);
                        break;
                    case STREAM_LD:
                        qualityFluentText.setSelected(true);
                        break;
                    default:
                        break;
                }

                // The popup delegate's onPopViewShow sets the same highlight.
                qualityButton.setSelected(true);
            }
        }
    }

    /**
     * Refused in decode mode with the same toast as capture. Otherwise it closes the other panels,
     * toggles zoom and sets the button from isZoomOn().
     */
    private void onZoomClick() {
        if (currentItemView.getPlayerStatus() == 3) {
            if (InfoCache.getIns().isDecode()) {
                ToastUtils.showShort(R.string.decode_not_support);
            } else {
                if (currentItemView.isPtzVisible()) {
                    hidePtzControls();
                }
                if (currentItemView.isQualityVisible()) {
                    hideQuality();
                }
                if (currentItemView.isFishEyeVisible()){
                    hideFishEye();
                }
                currentItemView.toggleZoom();

                // Zoom forces single-window mode and turns the group's gestures off. Turning
                // zoom off turns them on again but leaves the window mode unchanged.
                if (currentItemView.isZoomOn()) {
                    zoomButton.setSelected(true);
                    if (windowGroupAdapter != null) {
                        if (windowGroupAdapter.getWindowMode() != 1) {
                            windowGroupAdapter.setWindowMode(1);
                        }
                        windowGroupAdapter.setGesturesEnabled(false);
                    }
                } else {
                    zoomButton.setSelected(false);
                    if (windowGroupAdapter != null) {
                        windowGroupAdapter.setGesturesEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Checks run in this order: player status 3, not decode mode, isEzvizEnabled() false, fisheye
     * type not 0. Only after all of them pass are the other panels closed and the fisheye panel
     * toggled.
     */
    private void onFishEyeClick() {
        if (currentItemView.getPlayerStatus() == 3) {
            if (InfoCache.getIns().isDecode()) {
                ToastUtils.showShort(R.string.decode_not_support);
            } else {
                if (currentItemView.isEzvizEnabled()) {
                    ToastUtils.showLong(R.string.device_not_support_fish_eye_tip);
                    return;
                }

                // Fisheye type 0 is refused with the same toast as windows where isEzvizEnabled()
                // is true.
                if (currentItemView.getFishEyeType() == 0) {
                    ToastUtils.showLong(R.string.device_not_support_fish_eye_tip);
                    return;
                }
                if (currentItemView.isQualityVisible()) {
                    hideQuality();
                }
                if (currentItemView.isZoomOn()) {
                    hideZoom();
                }
                if (currentItemView.isPtzVisible()) {
                    hidePtzControls();
                }

                if (currentItemView.isFishEyeVisible()) {
                    hideFishEye();
                } else {
                    currentItemView.setFishEyeVisible(true);
                    // Like zoom, fisheye forces single-window mode and turns the gestures off.
                    // hideFishEye turns them on again.
                    if (windowGroupAdapter != null) {
                        if (windowGroupAdapter.getWindowMode() != 1) {
                            windowGroupAdapter.setWindowMode(1);
                        }
                        windowGroupAdapter.setGesturesEnabled(false);
                    }
                    landFisheyeControlLayout.setVisibility(VISIBLE);
                    eyeButton.setSelected(true);
                    // Every mode button starts unselected and enabled. The branches below then
                    // disable some buttons and choose which four are shown.
                    for (View view : fishEyeViews) {
                        view.setSelected(false);
                        view.setEnabled(true);
                    }

                    // Type 1 shows PTZ, 180, 360 and origin but leaves 180 and 360 disabled. Any
                    // type other than 0 and 1 shows sem, pla, cyc and cyc_spl and disables the
                    // hidden origin button. hideFishEye re-enables exactly these buttons.
                    if (1 == currentItemView.getFishEyeType()) {
                        //显示180  360 4个按钮，其他的全部隐藏
                        fishEye180Button.setVisibility(View.VISIBLE);
                        fishEye180Button.setEnabled(false);
                        fishEye360Button.setVisibility(View.VISIBLE);
                        fishEye360Button.setEnabled(false);
                        fishEyePtzButton.setVisibility(View.VISIBLE);
                        fishEyeOriginButton.setVisibility(View.VISIBLE);
                        fishEyeSemButton.setVisibility(View.GONE);
                        fishEyePlaButton.setVisibility(View.GONE);
                        fishEyeCycButton.setVisibility(View.GONE);
                        fishEyeCycSplButton.setVisibility(View.GONE);

                    } else if (1 != currentItemView.getFishEyeType()) {
                        //隐藏原图、180、360和PTZ按钮，显示其余四个按钮
                        fishEyeOriginButton.setEnabled(false);
                        fishEyeOriginButton.setVisibility(View.GONE);
                        fishEye180Button.setVisibility(View.GONE);
                        fishEye360Button.setVisibility(View.GONE);
                        fishEyePtzButton.setVisibility(View.GONE);
                        fishEyeSemButton.setVisibility(View.VISIBLE);
                        fishEyePlaButton.setVisibility(View.VISIBLE);
                        fishEyeCycButton.setVisibility(View.VISIBLE);
                        fishEyeCycSplButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shows the zoom state of the current window on the zoom button; a null region is zoom off.
     */
    public void updateZoomView(ZoomRegion region) {
        zoomButton.setSelected(region != null);
        if (windowGroupAdapter != null) {
            // Gestures are off exactly while a zoom region is set, as in onZoomClick. Unlike that
            // method, this one never changes the window mode.
            windowGroupAdapter.setGesturesEnabled(region == null);
        }
    }

    /**
     * Precondition: zoom is on. Every caller checks isZoomOn() first, because toggleZoom would
     * otherwise turn zoom on.
     */
    private void hideZoom() {
        zoomButton.setSelected(false);
        currentItemView.toggleZoom();
        if (windowGroupAdapter != null) {
            windowGroupAdapter.setGesturesEnabled(true);
        }
    }

    /**
     * Only clears the window's flag. The popup is dismissed elsewhere, and its dismiss delegate
     * calls this too, which just sets false again.
     */
    private void hideQuality() {
        currentItemView.setQualityVisible(false);
    }

    /**
     * Public counterpart of opening PTZ in onPtzClick. Besides hiding the disc and bar, it clears
     * the frame buttons and switches PTZ auto off if it was on.
     */
    public void hidePtzControls() {
        currentItemView.setPtzVisible(false);
        landPtzControlLayout.setVisibility(GONE);
        ptzNavigationView.setVisibility(GONE);
        ptzButton.setSelected(false);
        currentItemView.updatePtzVisibility();
        // Frame 0 hides every frame, as selectPtzFrame does when a button is deselected.
        ptzControlView.showFrame(0);

        for (View view : ptzViews) {
            view.setSelected(false);
        }
        // Checked first so that togglePtzAuto can only switch auto off here.
        if (ptzAutoButton.isSelected()) {
            togglePtzAuto(ptzAutoButton);
        }
    }

    /**
     * Closes the panel, re-enables the buttons onFishEyeClick disabled for this window's fisheye
     * type, closes any active fisheye mode and turns group gestures back on. The window mode stays
     * as it is.
     */
    private void hideFishEye() {
        currentItemView.setFishEyeVisible(false);
        landFisheyeControlLayout.setVisibility(GONE);
        eyeButton.setSelected(false);
        for (View view : fishEyeViews) {
            view.setSelected(false);
        }

        if (1 == currentItemView.getFishEyeType()) {
            fishEye180Button.setEnabled(true);
            fishEye360Button.setEnabled(true);
        } else if (1 != currentItemView.getFishEyeType()) {
            fishEyeOriginButton.setEnabled(true);
        }

        if (currentItemView.isFishEyeModeOn()) {
            currentItemView.closeFishEyeMode();
        }
        if (windowGroupAdapter != null) {
            windowGroupAdapter.setGesturesEnabled(true);
        }
    }

    /**
     * Radio behavior with deselect. Tapping the selected mode closes fisheye mode; tapping another
     * mode clears all buttons, marks the tapped one and opens its mode number. Example: with 180
     * (mode 1) active, tapping 360 clears 180 and calls openFishEyeMode(2) without calling
     * closeFishEyeMode first.
     */
    private void selectFishEyeMode(View v, int mode) {
        if (v.isSelected()) {
            v.setSelected(false);
            currentItemView.closeFishEyeMode();
        } else {
            for (View view : fishEyeViews) {
                view.setSelected(false);
            }
            v.setSelected(true);
            currentItemView.openFishEyeMode(mode);
        }
    }

    /**
     * Frame types come from onClick: 1 focal distance, 2 focus, 3 aperture, 4 preset. Tapping the
     * open frame's button hides the frames. Tapping another one moves the selection there.
     * Example: with focus open, tapping aperture deselects focus, shows frame 3 at the single-row
     * size and shows the popup anchored to the aperture button.
     */
    private void selectPtzFrame(View v, int frameType) {
        if (v.isSelected()) {
            v.setSelected(false);
            ptzControlView.showFrame(0);
        } else {
            for (View view : ptzViews) {
                view.setSelected(false);
            }
            v.setSelected(true);
            ptzControlView.setVisibility(View.VISIBLE);
            ptzControlView.showFrame(frameType);
            // Frame 4 (presets) uses the larger 5 x 4 item size. Frames 1 to 3 use the single row.
            if (frameType != 4) {
                ptzPopView.setContentSize(ptzPopSize);
            } else {
                ptzPopView.setContentSize(fishEyePopSize);
            }
            ptzPopView.show(v, true);
        }
    }

    /**
     * Public, and null stands for ptzAutoButton. The button's selected state decides the
     * direction: each call flips it and passes the new state to the window through setPtzActive.
     */
    public void togglePtzAuto(View v) {
        if (v == null) {
            v = ptzAutoButton;
        }
        if (!v.isSelected()) {
            v.setSelected(true);
            currentItemView.setPtzActive(true);
        } else {
            v.setSelected(false);
            currentItemView.setPtzActive(false);
        }
    }

    /**
     * Ignored while player status is 1 or 2, and when the tapped stream is already selected.
     * Before switching, recording, sound and talk are stopped if their buttons show them on; the
     * check reads the button highlight, not the window state. Dismissing the popup afterwards also
     * runs the delegate, which clears the quality flag and the quality button.
     */
    private void selectStreamType(View v, StreamType type) {
        if (currentItemView.getPlayerStatus() != 1
                && currentItemView.getPlayerStatus() != 2) {
            if (!v.isSelected()) {
                for (View view : qualityViews) {
                    view.setSelected(false);
                }
                v.setSelected(true);

                if (recordButton.isSelected()) {
                    recordButton.setSelected(false);
                    currentItemView.toggleRecording();
                }
                if (soundButton.isSelected()) {
                    soundButton.setSelected(false);
                    currentItemView.toggleAudio();
                }
                if (talkButton.isSelected()) {
                    talkButton.setSelected(false);
                    currentItemView.toggleVoiceTalk();
                }
                currentItemView.switchStreamType(type);
                if (qualityPopController != null) {
                    qualityPopController.dismiss();
                }
            }
        }

    }

    /**
     * Does nothing if the image is already selected: no group change, no saving, and the picker
     * stays open. Otherwise it sets the group's mode, marks the image, updates the switch icon,
     * saves the mode and dismisses the picker. Modes outside 1 to 4 keep the four-window icon.
     */
    private void selectWindowMode(View view, int mode) {
        if (!view.isSelected()) {
            if (windowGroupAdapter != null) {
                windowGroupAdapter.setWindowMode(mode);
            }
            for (View mView : windowModeViews) {
                mView.setSelected(false);
            }
            view.setSelected(true);
            int resId = R.drawable.selector_action_button_split_four;
            switch (mode) {
                case 1:
                    resId = R.drawable.selector_action_button_split_one;
                    break;
                case 2:
                    resId = R.drawable.selector_action_button_split_four;
                    break;
                case 3:
                    resId = R.drawable.selector_action_button_split_nine;
                    break;
                case 4:
                    resId = R.drawable.selector_action_button_split_sixteen;
                    break;
                default:
                    break;
            }
            // The mode is saved to InfoCache only inside this check. switchButton is set in
            // initActionButtons, so it is non-null after construction.
            if (switchButton != null) {
                switchButton.setImageResource(resId);
                switchButton.setSelected(false);
                InfoCache.getIns().setWindowMode(mode);
            }
            if (windowIndicatorController != null) {
                windowIndicatorController.dismiss();
            }
        }
    }

    /**
     * Syncs the picker with a mode set elsewhere and does not call the group's setWindowMode. HD
     * is enabled only for mode 1. For an unknown mode all images are cleared, the icon and HD stay
     * unchanged, and the mode is still saved.
     */
    public void setWindowModeButton(int mode) {
        for (View mView : windowModeViews) {
            mView.setSelected(false);
        }
        switch (mode) {
            case 1:
                onePageImage.setSelected(true);
                switchButton.setImageResource(R.drawable.selector_action_button_split_one);
                setQualityHigh(true);
                break;
            case 2:
                fourPageImage.setSelected(true);
                switchButton.setImageResource(R.drawable.selector_action_button_split_four);
                setQualityHigh(false);
                break;
            case 3:
                ninePageImage.setSelected(true);
                switchButton.setImageResource(R.drawable.selector_action_button_split_nine);
                setQualityHigh(false);
                break;
            case 4:
                sixteenPageImage.setSelected(true);
                switchButton.setImageResource(R.drawable.selector_action_button_split_sixteen);
                setQualityHigh(false);
                break;
            default:
                break;
        }
        InfoCache.getIns().setWindowMode(mode);
    }

    /**
     * Changes only the enabled state. A selected HD button stays selected when it is disabled.
     */
    private void setQualityHigh(boolean enable) {
        if (!enable) {
            qualityHighText.setEnabled(false);
        } else {
            qualityHighText.setEnabled(true);
        }
    }
}
