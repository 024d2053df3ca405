/*
 * Shows the playback settings kept in the InfoCache singleton as one radio group and six switches,
 * and offers the password change and the logout. onCreateView copies each stored value into its
 * control before registering this fragment as listener, so filling the screen writes nothing back.
 * After that, every change a user makes is written straight into InfoCache, with no separate save
 * step. The stored stream type is an index into STREAM_BUTTONS, so the order of that array gives
 * the stored number its meaning.
 */
package com.hikvision.petrel_main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.hikvision.petrel.common.base.BaseApplication;
import com.hikvision.petrel.common.base.HostFragment;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.data.LoginRepository;
import com.hikvision.petrel_main.data.source.RemoteLoginDataSource;
import com.hikvision.petrel_main.password.PasswordChangeActivity;

/**
 * The settings tab: the play settings kept in InfoCache, the password change and the logout.
 */
public class SettingFragment extends HostFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /** Radio buttons by InfoCache stream type: 0 fluent, 1 standard, 2 high definition */
    private static final int[] STREAM_BUTTONS = {R.id.setting_stream_ld, R.id.setting_stream_sd,
            R.id.setting_stream_hd};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        InfoCache cache = InfoCache.getIns();
        RadioGroup streamGroup = (RadioGroup) view.findViewById(R.id.setting_stream_type);
        // The stored stream type must be 0, 1 or 2, because it indexes STREAM_BUTTONS directly;
        // any other value throws ArrayIndexOutOfBoundsException here.
        streamGroup.check(STREAM_BUTTONS[cache.getStreamType()]);
        // Registered only after check(), so the initial selection does not come back through
        // onCheckedChanged and get stored again.
        streamGroup.setOnCheckedChangeListener(this);
        bindSwitch(view, R.id.setting_decode, cache.isDecode());
        bindSwitch(view, R.id.setting_video_flow, cache.isVideoFlow());
        bindSwitch(view, R.id.setting_intelligent_detection, cache.isIntelligentDetection());
        bindSwitch(view, R.id.setting_device_direct, cache.isDeviceDirectlyConnect());
        bindSwitch(view, R.id.setting_ezviz_preview, cache.isEzvizDirectPreview());
        bindSwitch(view, R.id.setting_ezviz_playback, cache.isEzvizDirectPlayback());
        view.findViewById(R.id.setting_change_password).setOnClickListener(this);
        view.findViewById(R.id.setting_logout).setOnClickListener(this);
        return view;
    }

    /**
     * Sets the stored state before attaching the listener, for the same reason as the radio group.
     * Each id bound here also needs its own case in onCheckedChanged(CompoundButton, boolean), or
     * toggling that switch changes nothing.
     */
    private void bindSwitch(View parent, int id, boolean checked) {
        CompoundButton button = (CompoundButton) parent.findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    /**
     * Turns the checked radio id back into its array index and stores that index; checking
     * R.id.setting_stream_hd, for example, stores 2. An id that is not in the array, such as -1
     * when the group is cleared, stores nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < STREAM_BUTTONS.length; i++) {
            if (STREAM_BUTTONS[i] == checkedId) {
                InfoCache.getIns().setStreamType(i);
            }
        }
    }

    /**
     * Picks the InfoCache setter by the view id of the switch that changed; an id with no case
     * falls to default and is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        InfoCache cache = InfoCache.getIns();
        switch (button.getId()) {
            case R.id.setting_decode:
                cache.setDecode(checked);
                break;
            case R.id.setting_video_flow:
                cache.setVideoFlow(checked);
                break;
            case R.id.setting_intelligent_detection:
                cache.setIntelligentDetection(checked);
                break;
            case R.id.setting_device_direct:
                cache.setDeviceDirectlyConnect(checked);
                break;
            case R.id.setting_ezviz_preview:
                cache.setEzvizDirectPreview(checked);
                break;
            case R.id.setting_ezviz_playback:
                cache.setEzvizDirectPlayback(checked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_change_password) {
            // Without the "username" extra the password screen runs in its voluntary mode.
            startActivity(new Intent(getHostActivity(), PasswordChangeActivity.class));
        } else if (v.getId() == R.id.setting_logout) {
            // A failed logout still clears the cache and returns to login.
            new RemoteLoginDataSource().logout(new LoginRepository.SimpleCallback() {
                @Override
                public void onSuccess() {
                    // On success the only step is clearCache; unlike onFailure, no message is
                    // shown.
                    BaseApplication.getInstance().clearCache();
                }

                @Override
                public void onFailure(String errorMessage) {
                    ToastUtils.showShort(errorMessage);
                    BaseApplication.getInstance().clearCache();
                }
            });
        }
    }
}
