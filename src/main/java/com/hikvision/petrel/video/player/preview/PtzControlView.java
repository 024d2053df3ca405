/*
 * A FrameLayout panel of PTZ controls: add and subtract buttons for focal length, focus and
 * aperture, plus a three-wheel preset picker, with showFrame revealing at most one of the four
 * groups. Touches on the adjust buttons and clicks on the preset buttons go to the
 * PreviewWindowView set by setCurrentItemView. Any active zoom is first ended through the
 * PreviewControlView set by setControlView. setCurrentItemView needs to run before a preset button
 * is clicked, since sendPreset calls the window view directly. The hundreds, tens and ones wheels
 * form one preset number held between 1 and 256.
 */
package com.hikvision.petrel.video.player.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.widget.number.NumberPicker;
import com.hikvision.petrel.video.widget.number.NumericWheelAdapter;
import com.hikvision.petrel.video.widget.window.WindowItemView;

public class PtzControlView extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener, NumberPicker.OnValueChangeListener{

    private PreviewControlView mControlView;

    private PreviewWindowView mWindowView;

    private LinearLayout mFocalLengthFrame;

    private LinearLayout mApertureFrame;

    /**
     * Groups are stored in the order of showFrame types 1 to 4 so all of them can be hidden in one
     * loop.
     */
    private ViewGroup[] mFrameViews;

    private NumberPicker mOnePicker;

    private NumberPicker mTenPicker;

    private NumberPicker mHundredPicker;

    private LinearLayout mFocusFrame;

    private LinearLayout mPresetFrame;

    public PtzControlView(Context context) {
        super(context);
        initView();
    }

    public PtzControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.window_ptz_control_content, this);
        ImageButton focalLengthAdd = (ImageButton)findViewById(R.id.ptz_pop_focal_length_add);
        ImageButton focalLengthSubtract = (ImageButton)findViewById(R.id.ptz_pop_focal_length_subtract);
        focalLengthAdd.setOnTouchListener(this);
        focalLengthSubtract.setOnTouchListener(this);
        mFocalLengthFrame = (LinearLayout) findViewById(R.id.ptz_pop_focal_length_frame);

        ImageButton focusAdd = (ImageButton)findViewById(R.id.ptz_pop_focus_add);
        ImageButton focusSubtract = (ImageButton)findViewById(R.id.ptz_pop_focus_subtract);
        mFocusFrame = (LinearLayout)findViewById(R.id.ptz_pop_focus_frame);
        focusAdd.setOnTouchListener(this);
        focusSubtract.setOnTouchListener(this);

        ImageButton apertureAdd = (ImageButton)findViewById(R.id.ptz_pop_aperture_add);
        ImageButton apertureSubtract = (ImageButton)findViewById(R.id.ptz_pop_aperture_subtract);
        mApertureFrame = (LinearLayout)findViewById(R.id.ptz_pop_aperture_frame);
        apertureAdd.setOnTouchListener(this);
        apertureSubtract.setOnTouchListener(this);

        mHundredPicker = (NumberPicker) findViewById(R.id.hundred_picker_view);
        mTenPicker = (NumberPicker) findViewById(R.id.ten_picker_view);
        mOnePicker = (NumberPicker) findViewById(R.id.one_picker_view);
        Button btnSetPreset = (Button) findViewById(R.id.ptz_pop_preset_set);
        Button btnDelPreset = (Button) findViewById(R.id.ptz_pop_preset_del);
        Button btnGetPreset = (Button) findViewById(R.id.ptz_pop_preset_get);
        mPresetFrame = (LinearLayout) findViewById(R.id.ptz_pop_preset_frame);

        // The hundreds wheel runs 0..2 and the other two run 0..9, so the raw combined value spans
        // 0 to 299 until onPresetChanged pulls it back.
        NumericWheelAdapter numAdapterHundred = new NumericWheelAdapter(0, 2, "%d");
        mHundredPicker.setAdapter(numAdapterHundred);
        mHundredPicker.setCyclic(true);

        NumericWheelAdapter numAdapterTen = new NumericWheelAdapter(0, 9, "%d");
        mTenPicker.setAdapter(numAdapterTen);
        mTenPicker.setCyclic(true);

        NumericWheelAdapter numAdapterOne = new NumericWheelAdapter(0, 9, "%d");
        mOnePicker.setAdapter(numAdapterOne);
        mOnePicker.setCyclic(true);

        mOnePicker.addValueChangeListener(this);
        mTenPicker.addValueChangeListener(this);
        mHundredPicker.addValueChangeListener(this);

        btnSetPreset.setOnClickListener(this);
        btnDelPreset.setOnClickListener(this);
        btnGetPreset.setOnClickListener(this);

        // Sets the ones wheel so the combined value starts at 1, the lowest accepted preset, when
        // the other wheels rest at 0.
        mOnePicker.setCurrentItem(1);
        mFrameViews = new ViewGroup[]{mFocalLengthFrame, mFocusFrame, mApertureFrame, mPresetFrame};
    }

    public void setControlView(PreviewControlView view) {
        this.mControlView = view;
    }

    public void setCurrentItemView(WindowItemView view) {
        // The given view has to be a PreviewWindowView; any other WindowItemView subclass throws
        // ClassCastException here.
        this.mWindowView = (PreviewWindowView) view;
    }

    /**
     * Hides every group first, then shows the one matching type; 0 or any value outside 1..4
     * leaves all four hidden, which is how the window_group click closes the panel.
     */
    public void showFrame(int type) {
        for (ViewGroup view : mFrameViews) {
            view.setVisibility(View.GONE);
        }
        switch (type) {
            case 1:
                mFocalLengthFrame.setVisibility(View.VISIBLE);
                break;
            case 2:
                mFocusFrame.setVisibility(View.VISIBLE);
                break;
            case 3:
                mApertureFrame.setVisibility(View.VISIBLE);
                break;
            case 4:
                mPresetFrame.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no window view set, touches are ignored.
        if(mWindowView != null){
            // An active zoom is cleared in the control view and toggled on the window before each
            // PTZ press goes out.
            if(mWindowView.isZoomOn()){
                mControlView.updateZoomView(null);
                mWindowView.toggleZoom();
            }
            // Sends 0 on press and 1 on release or cancel.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mWindowView.onPtzPress(0, v);
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mWindowView.onPtzPress(1, v);
            }
        }
        // Returning false leaves the event unconsumed, so the button still gets its normal touch
        // handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        // All three preset buttons go to sendPreset, and the clicked button is passed along so
        // onPtzRelease receives which one was pressed.
        if (v.getId() == R.id.ptz_pop_preset_set) {
            sendPreset(v);
        } else if (v.getId() == R.id.ptz_pop_preset_del) {
            sendPreset(v);
        } else if (v.getId() == R.id.ptz_pop_preset_get) {
            sendPreset(v);
        }else if(v.getId() == R.id.window_group){
            showFrame(0);
        }
    }

    // Keeps the picked preset number within 1..256
    @Override
    public void onPresetChanged() {
        // Example: wheels at 2, 9, 9 give 299, above 256, so they snap to 2, 5, 6; all at 0 give 0
        // and snap to 0, 0, 1.
        int preset = mOnePicker.getCurrentItem() + mTenPicker.getCurrentItem() * 10 + mHundredPicker
                .getCurrentItem() * 100;
        if(preset > 256){
            mHundredPicker.setCurrentItem(2, true);
            mTenPicker.setCurrentItem(5, true);
            mOnePicker.setCurrentItem(6, true);
        }else if(preset < 1){
            mHundredPicker.setCurrentItem(0, true);
            mTenPicker.setCurrentItem(0, true);
            mOnePicker.setCurrentItem(1, true);
        }
    }

    /**
     * Recomputes the preset from the wheels and sends it only when it lies within 1..256; a value
     * outside that range sends nothing.
     */
    private void sendPreset(View bView){
        // Ends an active zoom the same way onTouch does before the preset is sent.
        if (mWindowView.isZoomOn()) {
            mControlView.updateZoomView(null);
            mWindowView.toggleZoom();
        }
        int preset = mOnePicker.getCurrentItem() + mTenPicker.getCurrentItem() * 10 + mHundredPicker
                .getCurrentItem() * 100;
        if(preset >= 1 && preset <= 256){
            mWindowView.onPtzRelease(0, bView, preset);
        }
    }
}
