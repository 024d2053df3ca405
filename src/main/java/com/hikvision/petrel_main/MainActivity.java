/*
 * Hosts the main screen: a toolbar, a navigation drawer with four menu entries and one content
 * area in which one of four fragments (preview, playback, file management, settings) is shown at a
 * time. Drawer clicks go through onClick to selectTab, which hides every fragment already created,
 * adds the chosen one on first use or shows it again, and commits one transaction. Fragments call
 * back through listeners set in selectTab to swap the toolbar for a close button, to update the
 * floating traffic view or to change the title. A "refresh_edit_state" broadcast resets the file
 * edit toggle, and the back key must be pressed twice within two seconds to exit.
 */
package com.hikvision.petrel_main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.logger.Logger;
import com.hikvision.petrel.common.base.BaseApplication;
import com.hikvision.petrel.common.base.BaseFragmentActivity;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.files.manager.FilesManagerFragment;
import com.hikvision.petrel.video.adapter.PlaybackFragment;
import com.hikvision.petrel.video.adapter.PreviewFragment;
import com.hikvision.petrel.video.widget.DragTrafficView;
import com.hikvision.petrel_main.setting.SettingFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * As a ScreenListener it only logs a fixed message when the screen turns off and when the user is
 * present again.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, BaseFragmentActivity.ScreenListener {
    private LinearLayout playbackMenuLayout;//Playback ui
    private LinearLayout previewMenuLayout;//Preview ui
    private LinearLayout imageMenuLayout;//Picture ui
    private LinearLayout settingMenuLayout;//Settings ui

    private Toolbar toolbar;//toolbar
    private TextView titleText;//toolbar text
    private ImageView playbackEditImage;//Playback page edit button
    private ImageView closeVideoImage;//Video exit button
    private CheckBox fileEditImage;//File manager edit button
    private DrawerLayout drawerLayout;//drawerlayout
    private DragTrafficView dragTrafficView;//float button

    private PreviewFragment previewFragment;

    private SettingFragment settingFragment;
    private FilesManagerFragment imageManagerFragment;
    private PlaybackFragment playbackFragment;
    private FragmentManager fragmentManager;

    /**
     * Order matches the tab ids used by selectTab: 0 preview, 1 playback, 2 file management, 3
     * settings.
     */
    private ViewGroup[] menuItems;//drawer layout

    /**
     * Starts at 0, so the first back press always finds more than 2000 ms elapsed and shows the
     * exit toast instead of exiting.
     */
    private long lastBackPressTime = 0;
    /**
     * Mirrors the edit checkbox: true means the file list is in edit mode and the button reads
     * "cancel". It is flipped only in onClick and cleared by resetEditState.
     */
    private boolean isFileEditing = false;

    /**
     * Clear Picture Management Edit Mode Broadcast
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs on the main thread, so touching
            // fileEditImage here is allowed.
            resetEditState();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_main);
        // Must be set before initViews, because initViews ends with selectTab(0), which begins a
        // transaction on this manager.
        fragmentManager = getFragmentManager();
        initViews();
        // Registered after initViews so that fileEditImage exists when resetEditState runs. The
        // matching unregister is in onDestroy.
        IntentFilter intentFilter = new IntentFilter("refresh_edit_state");
        registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Initialization view
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A blank toolbar title leaves titleText as the only visible title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleText = (TextView) findViewById(R.id.title_text);
        playbackEditImage = (ImageView) findViewById(R.id.playback_edit_image);
        fileEditImage = (CheckBox) findViewById(R.id.file_edit_image);
        closeVideoImage = (ImageView) findViewById(R.id.close_video_image);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon in the toolbar and opens or closes the drawer when it
        // is tapped. syncState then matches the icon to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R
                .string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The four menu entries live in the inflated navigation header, so they are looked up on
        // headerView, not on the activity.
        View headerView = navigationView.inflateHeaderView(R.layout.navi_head_content);
        previewMenuLayout = (LinearLayout) headerView.findViewById(R.id.menu_preview_layout);
        playbackMenuLayout = (LinearLayout) headerView.findViewById(R.id.menu_playback_layout);
        imageMenuLayout = (LinearLayout) headerView.findViewById(R.id.menu_image_layout);
        settingMenuLayout = (LinearLayout) headerView.findViewById(R.id.menu_setting_layout);

        previewMenuLayout.setOnClickListener(this);
        playbackMenuLayout.setOnClickListener(this);
        imageMenuLayout.setOnClickListener(this);
        settingMenuLayout.setOnClickListener(this);

        playbackEditImage.setOnClickListener(this);
        fileEditImage.setOnClickListener(this);

        // Collected so that selectTab can deselect every entry before it selects the new one.
        menuItems = new ViewGroup[]{previewMenuLayout, playbackMenuLayout, imageMenuLayout, settingMenuLayout};

        // Must exist before selectTab(0), which sets its visibility. Adding it with addContentView
        // places it above the whole layout.
        dragTrafficView = new DragTrafficView(this);
        //Add floating window view to all content
        addContentView(dragTrafficView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The app starts on the preview tab.
        selectTab(0);
    }

    /**
     * according tabId Switching ui
     * @param tabId 0 is preview；1 is Playback；2 is File management；3 is Settings
     */
    private void selectTab(int tabId) {
        //drawer layout UI state settings
        for (ViewGroup menuItem : menuItems) {
            // Every entry is cleared first, and each case below reselects only its own entry.
            menuItem.setSelected(false);
        }
        //Playback editing buttons are visible only in playback mode
        playbackEditImage.setVisibility(View.GONE);
        //File management edit button visible only in file management mode
        fileEditImage.setVisibility(View.GONE);
        //file manager floating window
        dragTrafficView.setVisibility(View.GONE);
        //Manager fragment operation
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //Hidden Fragment control
        hideFragments(transaction);
        // Each case marks its drawer entry, sets the title and shows its own extra toolbar button.
        // It then adds its fragment once or shows the one already created, inside the transaction
        // that hideFragments has filled. An id outside 0..3 leaves every fragment hidden, with the
        // title unchanged.
        switch (tabId) {
            case 0://preview
                previewMenuLayout.setSelected(true);
                titleText.setText(R.string.main_menu_preview);
                if (previewFragment == null) {
                    previewFragment = new PreviewFragment();
                    transaction.add(R.id.main_content_layout, previewFragment);
                    // The preview listener is attached only when the fragment is created, since
                    // the same instance is reused afterwards.
                    previewFragment.setStatusListener(new PreviewFragment.StatusListener() {
                        @Override
                        public void onOverlayToggled(boolean show) {
                            setPlaybackMode(show);
                        }

                        @Override
                        public void onDeleteBarShown(boolean show, int backgroundRes, int srcRes) {
                            setPlaybackMode(show, backgroundRes, srcRes);
                        }

                        @Override
                        public void onTrafficText(String updateStr) {
                            setTraffic(updateStr);
                        }
                    });
                } else {
                    transaction.show(previewFragment);
                }
                //Hide drag controls
                previewFragment.hideControls();
                // The floating traffic view is shown only on the preview tab, and only when
                // InfoCache reports that the video traffic display is on. moveToEdge snaps it to a
                // screen edge.
                if (InfoCache.getIns().isVideoFlow()) {
                    //Show the traffic statistics view when enabled
                    this.dragTrafficView.setVisibility(View.VISIBLE);
                    this.dragTrafficView.moveToEdge();
                }
                break;
            case 1://playback
                playbackMenuLayout.setSelected(true);
                titleText.setText(R.string.main_menu_playback);
                playbackEditImage.setVisibility(View.VISIBLE);
                if (playbackFragment == null) {
                    playbackFragment = new PlaybackFragment();
                    transaction.add(R.id.main_content_layout, playbackFragment);
                } else {
                    transaction.show(playbackFragment);
                }
                // Unlike the preview case, this callback is set on every visit to the playback
                // tab, replacing the earlier one. Both callbacks route to setPlaybackMode.
                playbackFragment.setDragDeleteCallback(new PlaybackFragment.DragDeleteCallback() {
                    @Override
                    public void onNotifyDrag(boolean dragging) {
                        setPlaybackMode(dragging);
                    }

                    @Override
                    public void onDragStateChanged(boolean show, int backgroundRes, int srcRes) {
                        setPlaybackMode(show, backgroundRes, srcRes);
                    }
                });
                //Hide drag controls
                playbackFragment.hideControls();
                break;
            case 2://File management mode
                imageMenuLayout.setSelected(true);
                titleText.setText(R.string.main_menu_image_manager);
                fileEditImage.setVisibility(View.VISIBLE);
                if (imageManagerFragment == null) {
                    imageManagerFragment = new FilesManagerFragment();
                    transaction.add(R.id.main_content_layout, imageManagerFragment);
                } else {
                    transaction.show(imageManagerFragment);
                }
                // Set on each visit so the fragment can overwrite the default title set just
                // above.
                imageManagerFragment.setTitleListener(new FilesManagerFragment.TitleListener() {
                    @Override
                    public void onTitleChanged(String title) {
                        titleText.setText(title);
                    }
                });
                break;
            case 3://Settings mode
                settingMenuLayout.setSelected(true);
                titleText.setText(R.string.main_menu_setting);
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.main_content_layout, settingFragment);
                } else {
                    transaction.show(settingFragment);
                }
                break;
            default:
                break;
        }
        // One commit applies all the hides plus the single add or show.
        transaction.commit();
        //Close the drawer
        drawerLayout.closeDrawer(Gravity.START);
    }


    /**
     * Hide all Fragment
     * @param transaction Fragment Transaction operation
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden. The chosen fragment is then shown or added
        // again in the same transaction, so it ends up the only visible one.
        if (previewFragment != null)
            transaction.hide(previewFragment);
        if (settingFragment != null)
            transaction.hide(settingFragment);
        if (imageManagerFragment != null)
            transaction.hide(imageManagerFragment);
        if (playbackFragment != null)
            transaction.hide(playbackFragment);
    }

    public void setTraffic(String updateStr) {
        // Called by the preview fragment with new traffic text. The null check covers calls made
        // before initViews has created the view.
        if (dragTrafficView != null) {
            dragTrafficView.setTraffic(updateStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the entry already selected only closes the drawer, so the transaction and
            // the listener setup are not repeated.
            case R.id.menu_preview_layout://Selected preview button in drawer layout
                if (!previewMenuLayout.isSelected()) {
                    selectTab(0);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.menu_playback_layout://Selected playback button in drawer layout
                if (!playbackMenuLayout.isSelected()) {
                    selectTab(1);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.menu_image_layout://Selected file management button in drawer layout
                if (!imageMenuLayout.isSelected()) {
                    selectTab(2);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.menu_setting_layout://Selected settings control in drawer layout
                if (!settingMenuLayout.isSelected()) {
                    selectTab(3);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.playback_edit_image://Selected edit button in playback fragment
                if (playbackFragment != null) {
                    // Does nothing until the playback tab has been opened at least once.
                    playbackFragment.showRecordQuery();
                }
                break;
            case R.id.file_edit_image://Selected edit button in file management fragment
                // The text shows what the next tap will do. From false, a tap sets true, shows
                // "cancel" and calls switchEditMode(true). The next tap reverses all three.
                if (isFileEditing) {//Editing mode
                    isFileEditing = false;
                    fileEditImage.setText(R.string.files_edit);
                } else {//Completion mode
                    isFileEditing = true;
                    fileEditImage.setText(R.string.files_cancel);
                }
                if (imageManagerFragment != null) {
                    imageManagerFragment.switchEditMode(isFileEditing);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set the current video playback mode
     * @param playback whether is playback mode
     */
    public void setPlaybackMode(boolean playback) {
        // The toolbar and the close button are never both visible: playback mode shows only the
        // close button, otherwise only the toolbar shows.
        if (playback) {//In playback mode
            toolbar.setVisibility(View.GONE);
            closeVideoImage.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            closeVideoImage.setVisibility(View.GONE);
        }
    }


    /**
     * Reset editing mode
     */
    public void resetEditState() {
        isFileEditing = false;
        fileEditImage.setText(R.string.files_edit);
    }

    /**
     * Set the current video playback mode and the close button resources
     * @param playback whether is playback mode
     * @param backgroundViewRes Close button background resources
     * @param srcViewRes Close button icon resource
     */
    public void setPlaybackMode(boolean playback, int backgroundViewRes, int srcViewRes) {
        if (playback) {//In playback mode
            toolbar.setVisibility(View.GONE);
            closeVideoImage.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            closeVideoImage.setVisibility(View.GONE);
        }
        // The icon and background are applied even when the button is being hidden. srcViewRes
        // must be a valid drawable id, or getDrawable throws Resources.NotFoundException.
        closeVideoImage.setImageDrawable(getResources().getDrawable(srcViewRes));
        closeVideoImage.setBackgroundResource(backgroundViewRes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms followed by one at 11500 ms gives 1500, which is not
            // over 2000, so the app exits. A second press at 12500 ms instead gives 2500, so the
            // toast shows again and the window restarts from that press.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                ToastUtils.showShort(R.string.main_exit_app);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                BaseApplication.getInstance().exitApp(this);
            }
            // Returning true consumes the back key, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the analytics session in step with the activity lifecycle, paired with the calls
        // in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        if (this.refreshReceiver != null) {
            unregisterReceiver(this.refreshReceiver);
        }
    }

    @Override
    public void onScreenOff() {
        Logger.log("\u9501\u5c4f\u4e86");
    }

    @Override
    public void onUserPresent() {
        Logger.log("\u9501\u5c4f\u6062\u590d\u4e86");
    }
}
