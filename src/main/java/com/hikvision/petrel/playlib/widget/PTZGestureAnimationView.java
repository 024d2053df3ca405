/*
 * Shows pan-tilt gesture feedback by inflating a layout of eight direction arrows and two zoom
 * arrow groups. Each arrow's background is an AnimationDrawable that is started to show a command
 * and stopped to hide it. A caller turns a 0-7 direction into a command code with getArrowCode and
 * passes it to updateGesture, which sends zoom codes to updateZoomLayout and direction codes to
 * animateArrow. Each constructor sizes the three arrays before initViews fills them, and at most
 * one direction arrow animates at a time.
 */
package com.hikvision.petrel.playlib.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hikvision.petrel.playlib.R;

/**
 * 云台手势命令界面
 */
public class PTZGestureAnimationView extends FrameLayout {
    /**
     * Filled in this order: up, down, left, right, left-up, left-down, right-up, right-down;
     * animateArrow takes a 1-based position into this array.
     */
    private ImageView mArrows[];
    /**
     * Corner arrows animated together with mEnlargeLayout for code 11, while mSubArrows go with
     * mShrinkLayout for code 12.
     */
    private ImageView mAddArrows[];
    private ImageView mSubArrows[];
    private RelativeLayout mShrinkLayout;
    private RelativeLayout mEnlargeLayout;

    /**
     * Read only by the diagonal cases of updateGesture and getArrowCode; while it is true those
     * cases draw nothing or yield -1.
     */
    private boolean multiMode = false;

    public PTZGestureAnimationView(Context context) {
        super(context);
        mArrows = new ImageView[8];
        mAddArrows = new ImageView[4];
        mSubArrows = new ImageView[4];
        initViews();
    }

    public PTZGestureAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mArrows = new ImageView[8];
        mAddArrows = new ImageView[4];
        mSubArrows = new ImageView[4];
        initViews();
    }

    public PTZGestureAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mArrows = new ImageView[8];
        mAddArrows = new ImageView[4];
        mSubArrows = new ImageView[4];
        initViews();
    }

    /**
     * Must run after the arrays are allocated, as every constructor does, since it writes straight
     * into their slots by index.
     */
    private void initViews(){
        View.inflate(getContext(), R.layout.view_ptz_gesture, this);
        mEnlargeLayout = (RelativeLayout)findViewById(R.id.arrow_enlargement_layout);
        mShrinkLayout = (RelativeLayout)findViewById(R.id.arrow_shrink_layout);
        //手势命令箭头
        mArrows[0] = (ImageView) findViewById(R.id.arrow_up);
        mArrows[1] = (ImageView) findViewById(R.id.arrow_down);
        mArrows[2] = (ImageView) findViewById(R.id.arrow_left);
        mArrows[3] = (ImageView) findViewById(R.id.arrow_right);
        mArrows[4] = (ImageView) findViewById(R.id.arrow_left_up);
        mArrows[5] = (ImageView) findViewById(R.id.arrow_left_down);
        mArrows[6] = (ImageView) findViewById(R.id.arrow_right_up);
        mArrows[7] = (ImageView) findViewById(R.id.arrow_right_down);
        //手势缩放箭头(扩大)
        mAddArrows[0] = (ImageView) findViewById(R.id.arrow_add_left_down);
        mAddArrows[1] = (ImageView) findViewById(R.id.arrow_add_left_up);
        mAddArrows[2] = (ImageView) findViewById(R.id.arrow_add_right_down);
        mAddArrows[3] = (ImageView) findViewById(R.id.arrow_add_right_up);
        //手势缩放箭头(缩小)
        mSubArrows[0] = (ImageView) findViewById(R.id.arrow_sub_left_down);
        mSubArrows[1] = (ImageView) findViewById(R.id.arrow_sub_left_up);
        mSubArrows[2] = (ImageView) findViewById(R.id.arrow_sub_right_down);
        mSubArrows[3] = (ImageView) findViewById(R.id.arrow_sub_right_up);
    }

    /**
     * 改变云台手势(11:扩大;12:缩小;21:上;22:下;23:左;24:右;25:左上;26:右上;27:左下;28:右下)
     * @param code 云台手势命令
     * @param cancel true表示停止动画
     */
    public void updateGesture(int code,boolean cancel){
        // Direction codes map to 1-based mArrows positions: 21 to 1 up, 22 to 2 down, 23 to 3
        // left, 24 to 4 right, 25 to 5 left-up, 26 to 7 right-up, 27 to 6 left-down, 28 to 8
        // right-down. Other codes, including -1 from getArrowCode, fall to default and change
        // nothing.
        switch (code){
            case 11://扩大
                updateZoomLayout(cancel,code);
            case 12://缩小
                updateZoomLayout(cancel,code);
                break;
            case 21:
                //上
                animateArrow(cancel, 1);
                break;
            case 22:
                //下
                animateArrow(cancel, 2);
                break;
            case 23:
                //左
                animateArrow(cancel, 3);
                break;
            case 24:
                //右
                animateArrow(cancel, 4);
                break;
            case 25:
                //左上
                if (!multiMode) {
                    animateArrow(cancel, 5);
                }
                break;
            case 26:
                //右上
                if (!multiMode) {
                    animateArrow(cancel, 7);
                }
                break;
            case 27:
                //左下
                if (!multiMode) {
                    animateArrow(cancel, 6);
                }
                break;
            case 28:
                //右下
                if (!multiMode) {
                    animateArrow(cancel, 8);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通过不同的标志位获取不同的命令的code，direction表明命令不同的方向
     * @return 通过不同的标志位获取不同的命令的code
     */
    public int getArrowCode(int direction) {
        // Stays -1 for a diagonal while multiMode is true, so passing the result to updateGesture
        // then does nothing.
        int code = -1;
        // direction counts clockwise on screen in eighths of a turn from right: 0 right, 2 down, 4
        // left, 6 up, and odd values are diagonals. Values outside 0-7 return -1.
        switch (direction) {
            case 0:
                //右
                code = 24;
                break;
            case 1:
                //右下
                if (!multiMode) {
                    code = 28;
                }
                break;
            case 2:
                //下
                code = 22;
                break;
            case 3:
                //左下
                if (!multiMode) {
                    code = 27;
                }
                break;
            case 4:
                //左
                code = 23;
                break;
            case 5:
                //左上
                if (!multiMode) {
                    code = 25;
                }
                break;
            case 6:
                //上
                code = 21;
                break;
            case 7:
                //右上
                if (!multiMode) {
                    code = 26;
                }
                break;
            default:
                break;
        }
        // Example: direction 1 (right-down) returns 28, which updateGesture draws at position 8,
        // that is mArrows[7].
        return code;
    }

    /**
     * 箭头动画
     */
    private void animateArrow(boolean cancel, int position) {
        // Starting shows and animates only mArrows[position - 1] and stops and hides the other
        // seven, so switching direction never leaves two arrows moving. Every background must be
        // an AnimationDrawable or the cast throws ClassCastException.
        if (!cancel) {
            for (int i = 0; i <= 7; i++) {
                if (i == (position - 1)) {
                    mArrows[i].setVisibility(VISIBLE);
                    AnimationDrawable anim = (AnimationDrawable) mArrows[i].getBackground();
                    anim.start();
                } else {
                    AnimationDrawable anim = (AnimationDrawable) mArrows[i].getBackground();
                    anim.stop();
                    mArrows[i].setVisibility(INVISIBLE);
                }
            }
        } else {
            // Cancel ignores position and clears all eight arrows, so any code for a direction
            // stops whichever arrow is showing.
            for (int i=0;i<=7;i++) {
                AnimationDrawable anim = (AnimationDrawable) mArrows[i].getBackground();
                anim.stop();
                mArrows[i].setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 扩大(缩小)动画
     * @param code 扩大(缩小)命令
     * @param cancel true表示停止动画
     */
    public void updateZoomLayout(boolean cancel,int code) {
        // Code 11 means enlarge; every other code is handled as shrink.
        if (!cancel) {
            // The shrink group is stopped and hidden before the enlarge group starts, so a quick
            // change from shrink to enlarge leaves only one group visible.
            if (11 == code){
                for (ImageView subArrow: mSubArrows){
                    AnimationDrawable subAnim = (AnimationDrawable) subArrow.getBackground();
                    subAnim.stop();
                    subArrow.setVisibility(INVISIBLE);
                }
                mShrinkLayout.setVisibility(INVISIBLE);

                mEnlargeLayout.setVisibility(VISIBLE);
                for (ImageView addArrow: mAddArrows){
                    addArrow.setVisibility(VISIBLE);
                    AnimationDrawable addAnim = (AnimationDrawable) addArrow.getBackground();
                    addAnim.start();
                }
            } else {
                for (ImageView addArrow: mAddArrows){
                    AnimationDrawable addAnim = (AnimationDrawable) addArrow.getBackground();
                    addAnim.stop();
                    addArrow.setVisibility(INVISIBLE);
                }
                mEnlargeLayout.setVisibility(INVISIBLE);

                mShrinkLayout.setVisibility(VISIBLE);
                for (ImageView subArrow: mSubArrows){
                    subArrow.setVisibility(VISIBLE);
                    AnimationDrawable subAnim = (AnimationDrawable) subArrow.getBackground();
                    subAnim.start();
                }
            }
        } else {
            // Cancel hides only the group named by code and leaves the other group as it is.
            if (11 == code){
                for (ImageView addArrow: mAddArrows){
                    AnimationDrawable addAnim = (AnimationDrawable) addArrow.getBackground();
                    addAnim.stop();
                    addArrow.setVisibility(INVISIBLE);
                }
                mEnlargeLayout.setVisibility(INVISIBLE);
            } else {
                for (ImageView subArrow: mSubArrows){
                    AnimationDrawable subAnim = (AnimationDrawable) subArrow.getBackground();
                    subAnim.stop();
                    subArrow.setVisibility(INVISIBLE);
                }
                mShrinkLayout.setVisibility(INVISIBLE);
            }
        }
    }
}
