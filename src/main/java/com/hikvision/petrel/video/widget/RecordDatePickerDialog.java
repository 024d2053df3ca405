/*
 * Bottom sheet for picking a playback date and a storage medium for a recording query. The Date
 * and Medium buttons switch between a DatePicker and a radio group built from the comma-separated
 * position codes in the params. Picker and radio listeners only raise dateChanged and
 * mediumChanged. On confirm, and only if a flag is set, the same params object gets the picked
 * midnight time, the chosen position and a replay flag, then goes to the listener. Cancel, or
 * confirm with nothing changed, leaves params untouched.
 */
package com.hikvision.petrel.video.widget;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.RecordQueryParams;

import java.util.Calendar;

public class RecordDatePickerDialog implements View.OnClickListener {
    /**
     * Receives the picked date at midnight; until updateCalendarFromPicker runs it holds the
     * creation time.
     */
    private Calendar calendar = Calendar.getInstance();
    private RadioGroup mediumRadioGroup;
    private TextView dateButton, mediumButton;
    /**
     * Set once a differing value is chosen and never cleared, even if the original value is picked
     * again.
     */
    private boolean dateChanged = false;
    private boolean mediumChanged = false;

    private DatePicker datePicker;
    private BottomSheetDialog dialog;
    private RecordQueryParams params;

    /**
     * Medium code written on confirm; starts as the playing position.
     */
    private int selectedPos;
    /**
     * Ascending position codes, or null when the params string is empty.
     */
    private int[] recordPositions;
    private OnRecordParamsSelectedListener listener;

    private Activity activity;

    public RecordDatePickerDialog(Activity activity, RecordQueryParams params) {
        this.activity = activity;
        this.params = params;

        // Positions must be parsed before initViews, because initMediumButtons builds the radio
        // buttons from them. Without params the picker keeps today, no buttons appear and confirm
        // does nothing.
        if (params != null) {
            parseRecordPositions(params.getRecordPos());
            // A date-only change keeps the medium that plays.
            selectedPos = params.getPlayPos();
        }
        initViews();
    }

    private void initViews() {
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.window_record_date_medium_select);
        datePicker = (DatePicker) dialog.findViewById(R.id.date_view);
        mediumRadioGroup = (RadioGroup) dialog.findViewById(R.id.medium_radio_group);
        TextView buttonCancel = (TextView) dialog.findViewById(R.id.cancel_button);
        dateButton = (TextView) dialog.findViewById(R.id.date_button);
        mediumButton = (TextView) dialog.findViewById(R.id.medium_button);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm_button);

        // The sheet opens on the date tab.
        datePicker.setVisibility(View.VISIBLE);
        mediumRadioGroup.setVisibility(View.GONE);
        dateButton.setSelected(true);
        mediumButton.setSelected(false);

        confirm.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        mediumButton.setOnClickListener(this);

        // The checked-change listener is attached after initMediumButtons, so checking the playing
        // medium there does not set mediumChanged.
        initDatePicker();
        initMediumButtons();

        mediumRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton button = ((RadioButton) dialog.findViewById(checkedRadioButtonId));
                // The tag is the Integer code set in initMediumButtons, turned into a string and
                // parsed back.
                String tag = button.getTag().toString();
                selectedPos = Integer.valueOf(tag);
                if (params != null && params.getPlayPos() != selectedPos) {
                    mediumChanged = true;
                }

            }
        });
    }

    public void show() {
        // The guard stops repeated calls from showing the sheet twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_button) {
            dialog.cancel();
        } else if (view.getId() == R.id.date_button) {
            dateButton.setSelected(true);
            mediumButton.setSelected(false);
            datePicker.setVisibility(View.VISIBLE);
            mediumRadioGroup.setVisibility(View.GONE);
        } else if (view.getId() == R.id.medium_button) {
            dateButton.setSelected(false);
            mediumButton.setSelected(true);
            datePicker.setVisibility(View.GONE);
            mediumRadioGroup.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.confirm_button) {
            // Applies the choice before closing; the cancel branch closes without touching params.
            confirmSelection();
            dialog.cancel();
        }
    }

    private void confirmSelection() {
        if ((dateChanged || mediumChanged) && params != null) {
            // The picker is read again here because a medium-only change never ran
            // updateCalendarFromPicker, which would leave calendar at the creation time.
            updateCalendarFromPicker();
            params.setSelectedTime(calendar.getTimeInMillis());
            params.setSelectedPos(selectedPos);
            params.setReplay(true);
            if (listener != null) {
                listener.onParamsSelected(params);
            }
        }
    }

    private void parseRecordPositions(String recordPos) {
        // A null or empty string leaves recordPositions null; an item that is not a plain integer,
        // such as one with a space, throws NumberFormatException.
        if (!TextUtils.isEmpty(recordPos)) {
            String[] split = recordPos.split(",");
            recordPositions = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                recordPositions[i] = Integer.valueOf(split[i]);
            }

            // sort
            for (int i = recordPositions.length - 1; i > 0; i--) {
                for (int j = 1; j <= i; j++)
                    if (recordPositions[j - 1] > recordPositions[j]) {
                        int temp = recordPositions[j - 1];
                        recordPositions[j - 1] = recordPositions[j];
                        recordPositions[j] = temp;
                    }
            }
        }
    }

    private void initDatePicker() {
        if (params != null) {
            // Uses a local Calendar so the field keeps its own value; months are zero-based,
            // matching what DatePicker.init expects.
            long playTime = params.getPlayTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(playTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int year1, int monthOfYear, int dayOfMonth) {
                    // Compares against the play date, so only a different day raises the flag.
                    if (year != year1 || month != monthOfYear || day != dayOfMonth) {
                        dateChanged = true;
                        updateCalendarFromPicker();
                    }
                }
            });
        }
    }

    private void initMediumButtons() {
        if (recordPositions != null && recordPositions.length > 0) {

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int pos : recordPositions) {
                RadioButton button = new RadioButton(activity);
                button.setTag(pos);
                // Only the five listed codes get a label; any other code yields a button with no
                // text.
                switch (pos) {
                    case 9:
                        button.setText("萤石云存储");
                        break;
                    case 2:
                        button.setText("PCNVR存储");
                        break;
                    case 4:
                        button.setText("CVM存储");
                        break;
                    case 1:
                        button.setText("设备存储");
                        break;
                    case 3:
                        button.setText("CVR存储");
                        break;
                }
                // Padding values are raw pixels, not dp.
                button.setPadding(30, 20, 0, 20);
                mediumRadioGroup.addView(button, layoutParams);
                // If playPos is not in the list, nothing is checked and selectedPos stays playPos.
                if (params != null && params.getPlayPos() == pos) {
                    button.setChecked(true);
                    selectedPos = pos;
                }
            }
        }
    }

    private void updateCalendarFromPicker() {
        datePicker.requestFocus();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        // Zeroing the time of day makes the query start at midnight of the picked day in the
        // default time zone, whatever time playTime held.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

    }

    /**
     * With no listener, confirm still updates params but notifies nobody.
     */
    public void setListener(OnRecordParamsSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the same params instance given to the constructor, already updated.
     */
    public interface OnRecordParamsSelectedListener {
        void onParamsSelected(RecordQueryParams params);
    }
}
