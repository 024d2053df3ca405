/*
 * Runs a multi-window video playback screen: choosing a camera in the popover resource list
 * fetches its details through PlaybackPresenter, and the result plays in the selected window,
 * which the shared control bar follows. Drag events from the window group drive a drag-to-delete
 * flow reported through DragDeleteCallback, and a window swapped away while above the status bar
 * is released. On pause some windows are only stopped while others are fully released and listed
 * in pausedWindows. On resume windowCameraMap, filled by playCamera, gives each released window's
 * camera back. Hiding the fragment releases playing windows and sends analytics instead of going
 * through the pause/resume path.
 */
package com.hikvision.petrel.video.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.petrel.common.base.HostFragment;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.BarUtils;
import com.hikvision.petrel.common.util.NetworkUtils;
import com.hikvision.petrel.common.util.ProgressDialogUtils;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.RecordQueryParams;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.impl.CameraConverter;
import com.hikvision.petrel.video.player.playback.PlaybackControlView;
import com.hikvision.petrel.video.player.playback.PlaybackWindowView;
import com.hikvision.petrel.video.resource.CameraResourceView;
import com.hikvision.petrel.video.widget.PopOverHelper;
import com.hikvision.petrel.video.widget.RecordDatePickerDialog;
import com.hikvision.petrel.video.widget.window.WindowGroup;
import com.hikvision.petrel.video.widget.window.WindowGroupController;
import com.hikvision.petrel.video.widget.window.WindowItemView;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the CameraCallback handed to PlaybackPresenter, so onCameraInfo and onCameraFailed close
 * the loading that a resource click starts.
 */
public class PlaybackFragment extends HostFragment implements CameraCallbacks.CameraCallback {
    private View view;
    private Activity activity;
    private PlaybackControlView controlView;
    private TextView pageNumText;
    private RelativeLayout controlLayout;

    //是否是待添加状态
    private boolean pendingAdd;

    //平台tree节点信息
    private MagInfo magInfo;

    private PlaybackPresenter presenter;
    private CameraResourceView resourceView;
    private PopOverHelper controlHelper;
    private WindowGroup windowGroup;
    private WindowGroupController windowAdapter;

    //拖拽时是否在垃圾桶附近
    private boolean inDeleteArea;

    /**
     * Optional listener set by the host through setDragDeleteCallback; every use checks it for
     * null, so drag feedback is simply dropped until one is set.
     */
    private DragDeleteCallback dragDeleteCallback;

    //暂停的窗口
    private ArrayList<PlaybackWindowView> pausedWindows = new ArrayList<>();

    //窗口对应的通道
    private HashMap<PlaybackWindowView, SubCamera> windowCameraMap = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated and its child views found before initWindows and
        // initListeners run, since both dereference these fields.
        view = inflater.inflate(R.layout.fragment_multi_playback_player, container, false);

        activity = getHostActivity();

        windowGroup = view.findViewById(R.id.window_group);
        controlView = view.findViewById(R.id.playback_control_view);
        pageNumText = view.findViewById(R.id.playback_page_num_text);
        controlLayout = view.findViewById(R.id.playback_control_layout);
        // resourceView is given to the popover helper as its anchor before the size update;
        // showControlFor later opens this popover from a tapped window.
        controlHelper = new PopOverHelper(controlLayout);
        resourceView = new CameraResourceView(activity);
        controlHelper.setAnchorView(resourceView);
        controlHelper.updateContentSize();

        initWindows();
        initListeners();

        return view;
    }

    /**
     * 窗口初始化
     */
    private void initWindows() {
        // The presenter reports back to this fragment, so it must exist before any resource click
        // can reach loadCameraInfo.
        presenter = new PlaybackPresenter(this);
        windowAdapter = windowGroup.getWindowGroupAdapter();
        // The adapter is taken before initialize; the selected window is then styled as selected
        // and bound to the control bar, so the screen starts with one active window.
        windowGroup.initialize();
        //更新窗口状态
        updateWindowSelection(windowAdapter.getSelectedView(), true);
        controlView.setCurrentItemView(windowAdapter.getSelectedView());
        controlView.setWindowGroupHelper(windowGroup);
    }

    /**
     * 初始化相关监听事件
     */
    private void initListeners() {
        windowAdapter.setItemClickListener(new WindowGroupController.ItemSelectListener() {
            @Override
            public void onItemSelect(WindowItemView selectedView) {
                // Every window, the newly selected one included, loses its OSD, time-bar and state
                // listeners before the control bar is rebound, so no window keeps listeners from
                // before the switch.
                for (WindowItemView view : windowAdapter.getItemViews()) {
                    PlaybackWindowView realV = (PlaybackWindowView) view;
                    realV.setOSDListener(null);
                    realV.setOnDrawTimeBarRecordInfo(null);
                    realV.setStateListener(null);
                }
                controlView.setCurrentItemView(selectedView);
            }
        });

        windowAdapter.setWindowModeListener(new WindowGroupController.WindowModeListener() {
            @Override
            public void onWindowModeChanged(int oldPage, int newPage, int oldMode, int newMode) {
                // Both mode and page changes pass the window mode as the second argument of
                // updatePageNumber, which turns it into the page total.
                updatePageNumber(newPage, newMode);
            }
        });

        windowAdapter.setPageChangeListener(new WindowGroupController.PageChangeListener() {
            @Override
            public void onPageChanged(int currentPage, int windowMode, int maxPageNum) {
                updatePageNumber(currentPage, windowMode);
            }
        });

        windowAdapter.setWindowEventListener(new WindowGroupController.WindowEventListener() {
            @Override
            public void onItemSelected(WindowItemView view) {
            }

            @Override
            public void onItemSwapped(int index, WindowItemView oldView, WindowItemView newView) {
                // A swap ends a drag: for a window whose status is not 1 the delete hint is
                // cleared, and if the last checkDeleteArea call found the window above the status
                // bar its player is released.
                PlaybackWindowView oldItemView = (PlaybackWindowView) oldView;
                if (oldItemView.getPlayerStatus() != 1) {
                    notifyDragState(false);
                    if (inDeleteArea) {
                        //如果有播放内容，则先释放播放器
                        stopAndRelease(oldItemView);
                    }
                }
            }

            @Override
            public void onItemReplaced(int index, WindowItemView oldView, WindowItemView newView) {
                // Fires while a window is dragged over others; windows with status 1 are ignored,
                // the rest show the delete hint and recheck the area, which sets inDeleteArea for
                // onItemSwapped.
                if (((PlaybackWindowView) oldView).getPlayerStatus() != 1) {
                    notifyDragState(true);
                    checkDeleteArea(oldView);
                }
            }

            @Override
            public void onItemDropped(int fromPosition, WindowItemView fromView, int toPosition, int windowMode) {
                //交换完成后，判断当前页面是否可以切换分窗
                if (windowAdapter.getHiddenViews().size() == 4
                        && ((PlaybackWindowView) fromView).getPlayerStatus() != 1) {
                    windowAdapter.setWindowMode(windowMode);
                }
            }

            @Override
            public void onItemDragged(int fromPage, int toPage, WindowItemView view, int windowMode, int serial) {
            }
        });

        //窗口选中监听
        for (WindowItemView view : windowAdapter.getItemViews()) {
            // Receives the window and whether to draw its focus box; the style follows that flag,
            // and any recording or sound on that window is toggled off.
            view.setOnWindowSelectedListener(new WindowItemView.OnWindowSelectedListener() {
                @Override
                public void onWindowSelected(WindowItemView windowView, boolean isDrawFocusBox) {
                    updateWindowSelection(windowView, isDrawFocusBox);
                    PlaybackWindowView realV = (PlaybackWindowView) windowView;
                    if (realV.isRecording()) {
                        realV.toggleRecord();
                    }

                    if (realV.isSoundEnabled()) {
                        realV.toggleSound();
                    }
                }
            });
        }

        //播放资源点击监听
        resourceView.setOnResourceClickListener(new CameraResourceView.OnResourceClickListener() {
            @Override
            public void onCameraSelected(SubCamera camera, MagInfo magInfo, boolean pendingAdd) {
                // The click's flags are stored before the network check so that onCameraInfo and
                // onCameraFailed, which run later, read the values of this click.
                hideControls();

                PlaybackFragment.this.pendingAdd = pendingAdd;
                PlaybackFragment.this.magInfo = magInfo;

                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showLong(R.string.current_internet_invalid);
                    return;
                }

                //先获取camera信息
                presenter.loadCameraInfo(camera);
                // This loading dialog is dismissed in onCameraInfo or onCameraFailed once the
                // presenter reports back.
                ProgressDialogUtils.show(getHostActivity(), R.string.loading, true);

            }
        });

        //窗口响应点击监听
        for (WindowItemView view : windowAdapter.getItemViews()) {
            ((PlaybackWindowView) view).setPlayerViewOnClickListener(new PlaybackWindowView.PlayerClickListener() {
                @Override
                public void onAddChannelClick(View v) {
                    // Tapping a window's add-channel area closes any open popover and opens it
                    // again from the tapped view.
                    hideControls();
                    showControlFor(v);
                }
            });
        }
    }

    public void showControlFor(View view) {
        controlHelper.showDefault(view);
    }

    public void hideControls() {
        if (controlHelper != null) {
            controlHelper.dismiss();
        }
    }

    public void showRecordQuery() {
        // The window selected when the dialog opens supplies the initial query params and is the
        // one stopped; only params marked as replay lead to playback.
        final PlaybackWindowView selectedWindow = (PlaybackWindowView) windowAdapter.getSelectedView();
        final RecordDatePickerDialog recordDatePickerDialog
                = new RecordDatePickerDialog(getHostActivity(), selectedWindow.getRecordQueryParams());
        recordDatePickerDialog.setListener(new RecordDatePickerDialog.OnRecordParamsSelectedListener() {
            @Override
            public void onParamsSelected(RecordQueryParams cfg) {
                if (!cfg.isReplay()) {
                    return;
                }

                com.orhanobut.logger.Logger.e(cfg.toString(), new Object[0]);
                selectedWindow.stopPlay();
                playRecord(cfg);
            }
        });
        recordDatePickerDialog.show();
    }

    /**
     * Callers pass the window mode as maxPage: mode 1 gives a total of 4 and every other mode 1,
     * and the page index is shown one-based, so page index 2 in mode 1 reads 3/4.
     */
    public void updatePageNumber(int currentPage, int maxPage) {
        int curPage = currentPage + 1;
        int windowNum;
        switch (maxPage) {
            case 1:
                windowNum = 4;
                break;
            case 2:
                windowNum = 1;
                break;
            case 3:
                windowNum = 1;
                break;
            case 4:
                windowNum = 1;
                break;
            default:
                windowNum = 1;
                break;
        }
        //大窗口当前页号 步骤
        pageNumText.setText(MessageFormat.format("{0}/{1}", curPage, windowNum));
    }

    public void resumePlayback() {
        // Windows with status 5 are replayed in place; windows released by pausePlayback are
        // restarted afterwards by restorePausedWindows.
        for (WindowItemView view : windowAdapter.getItemViews()) {
            PlaybackWindowView realV = (PlaybackWindowView) view;
            if (realV.getPlayerStatus() == 5) {
                realV.replay();
            }
        }

        restorePausedWindows();
    }

    public void pausePlayback() {
        for (WindowItemView item : windowAdapter.getItemViews()) {
            PlaybackWindowView view = (PlaybackWindowView) item;
            // Only windows with status 3 or 2 are touched. When isEzvizEnabled and the InfoCache
            // direct-playback flag both hold, the window is fully released and remembered for a
            // restart on resume; otherwise it is just stopped.
            if (view.getPlayerStatus() == 3
                    || view.getPlayerStatus() == 2) {
                if (view.isEzvizEnabled() && InfoCache.getIns().isEzvizDirectPlayback()) {
                    stopAndRelease(view);
                    pausedWindows.add(view);
                } else {
                    view.stopPlay();
                }
            }
        }

        controlView.reset();
    }

    public void playCamera(SubCamera camera, MagInfo magInfo) {
        WindowItemView windowView = windowAdapter.getSelectedView();
        if (windowView instanceof PlaybackWindowView) {
            PlaybackWindowView realV = (PlaybackWindowView) windowView;
            realV.startPlay(camera.getName(), camera, magInfo);
            // The camera is recorded against the window so that restorePausedWindows can restart
            // it after a release; an earlier entry for the same window is overwritten.
            windowCameraMap.put(realV, camera);
        }
        controlView.reset();
    }

    public void playRecord(RecordQueryParams cfg) {
        // Plays the query in whichever window is selected at call time, then resets the control
        // bar as playCamera does.
        WindowItemView windowView = windowAdapter.getSelectedView();
        if (windowView instanceof PlaybackWindowView) {
            PlaybackWindowView realV = (PlaybackWindowView) windowView;
            realV.startPlaybackByParams(cfg);
        }
        controlView.reset();
    }

    /**
     * 设置窗口选中样式
     */
    private void updateWindowSelection(WindowItemView windowView, boolean isSelected) {
        PlaybackWindowView realV = (PlaybackWindowView) windowView;
        // Border, text-background and hint-text colors are chosen as one set, so a window never
        // mixes selected and unselected colors.
        int focusBorderColor, tvBgColor, hintTextColor;
        if (isSelected) {
            focusBorderColor = R.color.window_selected_bg;
            tvBgColor = R.color.window_tv_bg_selected;
            hintTextColor = R.color.window_selected_text_bg;
        } else {
            focusBorderColor = R.color.window_unselected_bg;
            tvBgColor = R.color.window_tv_bg_unselected;
            hintTextColor = R.color.window_unselected_text_bg;
        }
        realV.setHintStyle(focusBorderColor, tvBgColor, hintTextColor);
    }

    /**
     * canDelete is true while a drag passes over windows and false once the swap completes.
     */
    public void notifyDragState(boolean canDelete) {
        if (dragDeleteCallback != null) {
            dragDeleteCallback.onNotifyDrag(canDelete);
        }
    }

    private void checkDeleteArea(WindowItemView view) {
        inDeleteArea = false;
        // 拖动的时候，判断信息栏的位置，若刚好是删除按钮，则提示手指放开后关闭
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int statusBarH = BarUtils.getStatusBarHeight(activity);

        int finalColor;
        int drawableRes;
        // A window whose top edge lies above the status bar height counts as over the delete area;
        // with a 72 px status bar, a top at y=40 gets the delete color and closed icon, while
        // y=100 gets the normal ones.
        if (location[1] < statusBarH) {
            finalColor = R.color.delete_color;
            drawableRes = R.drawable.ic_video_resource_closed_video;
            inDeleteArea = true;
        } else {
            finalColor = R.color.drag_delete_color;
            drawableRes = R.drawable.ic_video_resource_no_closed_video;
            inDeleteArea = false;
        }

        if (dragDeleteCallback != null) {
            // show is always true here; the host gets the color and icon chosen above.
            dragDeleteCallback.onDragStateChanged(true, finalColor, drawableRes);
        }
    }

    private void stopAndRelease(PlaybackWindowView view) {
        // Stops and resets the player, drops its OSD and time-bar listeners and resets the layout,
        // then resets the control bar, which may be following this window.
        view.stopPlay();
        view.resetPlayer();
        view.setOSDListener(null);
        view.setOnDrawTimeBarRecordInfo(null);
        //重置界面布局
        view.resetLayout();

        //重置控制器
        controlView.reset();
    }

    @Override
    public void onCameraInfo(CameraInfo camera) {
        ProgressDialogUtils.dismiss();
        // Without capability index 2 in the camera's user capability, only a toast is shown and
        // nothing plays.
        if (!CameraConverter.containsIndex(camera.getUserCapability(), 2)) {
            //无权限
            ToastUtils.showShort(R.string.no_permission);
            return;
        }

        // Only these fields are copied into a new SubCamera, which both refreshes the resource
        // list and plays in the selected window with the magInfo stored at click time.
        SubCamera subCamera = new SubCamera();
        subCamera.setUserCapability(camera.getUserCapability());
        subCamera.setCascadeFlag(camera.getCascadeFlag());
        subCamera.setEzvizSysCode(camera.getEzvizSysCode());
        subCamera.setEzvizFlag(camera.getEzvizFlag());
        subCamera.setId(camera.getId());
        subCamera.setIsOnline(camera.getIsOnline());
        subCamera.setSysCode(camera.getSysCode());
        subCamera.setName(camera.getName());
        resourceView.updateCamera(subCamera);
        playCamera(subCamera, magInfo);
    }

    @Override
    public void onCameraFailed(int errorType, String error, final SubCamera camera) {
        ProgressDialogUtils.dismiss();
        // The not-found dialog appears only for error type 130201 when the click was flagged
        // pendingAdd; any other failure gets a toast.
        if (errorType == 130201 && pendingAdd) {
            showCameraNotFoundDialog(camera);
        } else {
            ToastUtils.showShort(R.string.get_camera_info_failed);
        }
    }

    @Override
    public boolean isAttached() {
        // The presenter checks this before each callback, so results that arrive after the
        // fragment is detached are dropped.
        return isAdded();
    }

    private void showCameraNotFoundDialog(final SubCamera camera) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_notification_title);
        builder.setMessage(getString(R.string.camera_did_not_find_tip) + " " + camera.getName() + getString(R.string
                .camera_collect_is_delete));

        builder.setCancelable(true);
        builder.setNegativeButton(R.string.notice_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.notice_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming removes the camera from the resource list; cancelling only closes the
                // dialog.
                if (resourceView != null) {
                    resourceView.removeCamera(camera);
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    public void setDragDeleteCallback(DragDeleteCallback callback) {
        dragDeleteCallback = callback;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, only windows with status 3 are released, and unlike pausePlayback they are
        // not added to pausedWindows, so nothing restarts them later; when shown, a playback
        // analytics event with the platform version is sent.
        if (hidden) {
            for (WindowItemView view : windowAdapter.getItemViews()) {
                PlaybackWindowView realV = (PlaybackWindowView) view;
                //只释放播放中视频播放器
                if (realV.getPlayerStatus() == 3) {
                    stopAndRelease(realV);
                }
            }
            controlView.reset();
        } else {
            //友盟统计
            HashMap<String, String> map = new HashMap<>();
            map.put("platform_version", String.valueOf(InfoCache.getIns().getBaseVersion()));
            MobclickAgent.onEvent(getHostActivity(), "playback", map);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, because onHiddenChanged handles visibility; a hidden fragment
        // resumed by its activity leaves its windows alone.
        if (!isHidden()) {
            resumePlayback();
            MobclickAgent.onPageStart("PlayBackFragment");
            MobclickAgent.onResume(getActivity());
            //友盟统计
            HashMap<String, String> map = new HashMap<>();
            map.put("platform_version", String.valueOf(InfoCache.getIns().getBaseVersion()));
            MobclickAgent.onEvent(getHostActivity(), "playback", map);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same rule as onResume: only a visible fragment pauses its windows and ends the analytics
        // page.
        if (!isHidden()) {
            pausePlayback();
            MobclickAgent.onPageEnd("PlayBackFragment");
            MobclickAgent.onPause(getHostActivity());
        }
    }

    /**
     * 恢复被释放的播放器
     */
    private void restorePausedWindows() {
        if (pausedWindows.size() == 0) {
            return;
        }

        for (PlaybackWindowView windowView : pausedWindows) {
            SubCamera camera = windowCameraMap.get(windowView);
            // Each released window restarts with the camera that playCamera stored for it, but all
            // of them share the magInfo from the latest camera selection.
            windowView.startPlay(camera.getName(), camera, magInfo);
        }
        // The control bar is bound to the selected window, which also refreshes its record info.
        controlView.setCurrentItemView(windowAdapter.getSelectedView());
        // Restored once: a window closed later is not restarted by the next resume.
        pausedWindows.clear();
    }

    /**
     * Implemented by the host to draw the drag-to-delete area: onDragStateChanged gives the color
     * and icon for the current position, and onNotifyDrag tells whether a drag over other windows
     * is in progress.
     */
    public interface DragDeleteCallback {
        void onDragStateChanged(boolean show, int finalColor, int drawableRes);

        void onNotifyDrag(boolean canDelete);
    }

}
