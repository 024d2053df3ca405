/*
 * Hosts a multi-window camera preview made of a WindowGroup of PreviewWindowView cells, a
 * PreviewControlView for the selected cell and a pop-over resource list. Picking a camera in the
 * list asks a PlaybackPresenter for its info. The presenter calls back onCameraInfo or
 * onCameraFailed, and a permitted camera plays in the selected cell and is recorded for that cell.
 * Paging or changing window mode stops cells outside the new page, caches them by window serial
 * and restarts cached cells inside it. A repeating task sums per-cell traffic and reports it,
 * along with other state, through StatusListener, while hiding, pausing and resuming stop, hold or
 * restart playback and that task.
 */
package com.hikvision.petrel.video.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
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
import com.hikvision.petrel.playlib.model.StreamType;
import com.hikvision.petrel.playlib.util.DelayedRunner;
import com.hikvision.petrel.playlib.util.FlowFormatter;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.impl.CameraConverter;
import com.hikvision.petrel.video.player.preview.PreviewControlView;
import com.hikvision.petrel.video.player.preview.PreviewWindowView;
import com.hikvision.petrel.video.resource.CameraResourceView;
import com.hikvision.petrel.video.widget.PopOverHelper;
import com.hikvision.petrel.video.widget.window.WindowGroup;
import com.hikvision.petrel.video.widget.window.WindowGroupController;
import com.hikvision.petrel.video.widget.window.WindowItemView;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.HashMap;

public class PreviewFragment extends HostFragment implements CameraCallbacks.CameraCallback {

    private View rootView;

    private WindowGroup windowGroup;
    private PreviewControlView controlView;
    private RelativeLayout controlLayout;
    private TextView pageNumText;

    private Toolbar toolbar;

    /**
     * Cache of window views keyed by window serial. It is filled when cells are stopped on a page
     * change and read back to restart them. Drag-deleted cells are removed so they stay closed.
     */
    private SparseArray<PreviewWindowView> windowViews = new SparseArray<>();
    /**
     * Camera last started in each cell; restartWindowsInRange replays a cached cell only with the
     * camera recorded here by playCamera.
     */
    private HashMap<PreviewWindowView, SubCamera> cameraByView = new HashMap<>();
    private PopOverHelper controlBar;

    private CameraResourceView resourceView;
    private PlaybackPresenter previewLoader;
    /**
     * Set by checkDragDelete from the dragged cell's position; onItemSwapped reads it to decide
     * whether to close that cell.
     */
    private boolean dragToDelete;
    private Activity hostActivity;
    private WindowGroupController windowAdapter;
    /**
     * Copied from the latest resource click; decides whether onCameraFailed shows the
     * camera-missing dialog instead of a toast.
     */
    private boolean showMissingOnFail;
    /**
     * Running total of traffic summed by trafficTask; reset to 0 when the fragment is hidden.
     */
    private long accumulatedTraffic = 0;
    private DelayedRunner timer = new DelayedRunner();
    private boolean isUpdatingWindows = false;
    private StatusListener statusListener;

    /**
     * Playback parameters from the latest resource click, reused for every cell restarted on a
     * page change.
     */
    private MagInfo magInfo;

    /**
     * 监听预览页面的一些状态以便更新依赖页面
     */
    public interface StatusListener {
        void onTrafficText(String text);

        void onOverlayToggled(boolean show);

        /**
         * Receives true together with the color and drawable resource ids chosen by
         * checkDragDelete.
         */
        void onDeleteBarShown(boolean show, int color, int image);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured first because the resource view built below and the status-bar lookup in
        // checkDragDelete both use it.
        hostActivity = getHostActivity();
        rootView = inflater.inflate(R.layout.multi_preview_player_fragment, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        windowGroup = (WindowGroup) rootView.findViewById(R.id.window_group);
        controlView = (PreviewControlView) rootView.findViewById(R.id.preview_control_view);
        pageNumText = (TextView) rootView.findViewById(R.id.preview_page_num_text);
        controlLayout = (RelativeLayout) rootView.findViewById(R.id.preview_control_layout);

        // controlBar wraps the control layout and takes the resource list as its anchor view; its
        // content size is measured once here.
        controlBar = new PopOverHelper(controlLayout);
        resourceView = new CameraResourceView(hostActivity);
        controlBar.setAnchorView(resourceView);
        controlBar.updateContentSize();

        // setupWindows must run before registerListeners, which reads the windowAdapter assigned
        // there.
        setupWindows();
        registerListeners();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void setupWindows() {
        // The presenter gets this fragment as its CameraCallback, so its results arrive in
        // onCameraInfo and onCameraFailed.
        previewLoader = new PlaybackPresenter(this);
        windowAdapter = windowGroup.getWindowGroupAdapter();
        windowGroup.initWindows();
        // Windows are initialised before the selected view is read, so the first selected cell is
        // highlighted and bound to the control view at once.
        setWindowHighlight(windowAdapter.getSelectedView(), true);
        controlView.setCurrentItemView(windowAdapter.getSelectedView());
        controlView.setWindowGroupHelper(windowGroup);
        controlView.setDefaultWindowMode(pageNumText);
        // The traffic task runs only when video flow display is enabled, and is started and
        // stopped under the same condition in onHiddenChanged; onPause holds it, onResume goes on.
        if (InfoCache.getIns().isVideoFlow()) {
            timer.start(trafficTask);
        }
    }

    /**
     * Casts to PreviewWindowView, so every window item is expected to be one. The three color
     * resources differ only by selection state.
     */
    private void setWindowHighlight(WindowItemView selectedView, boolean selected) {
        PreviewWindowView previewWindowView = (PreviewWindowView) selectedView;
        int timebarBg, decorationBg, textBg;
        if (selected) {
            timebarBg = R.color.window_selected_bg;
            decorationBg = R.color.window_tv_bg_selected;
            textBg = R.color.window_selected_text_bg;
        } else {
            timebarBg = R.color.window_unselected_bg;
            decorationBg = R.color.window_tv_bg_unselected;
            textBg = R.color.window_unselected_text_bg;
        }
        previewWindowView
                .applyColors(timebarBg, decorationBg, textBg);
    }

    private void registerListeners() {
        windowAdapter.setItemClickListener(new WindowGroupController.ItemSelectListener() {
            @Override
            public void onItemSelect(WindowItemView itemView) {
                // Every cell's voice-talk and surface callbacks are cleared before the control
                // view is pointed at the new cell, so no cell keeps a callback from before the
                // change.
                for (WindowItemView item : windowAdapter.getItemViews()) {
                    PreviewWindowView window = (PreviewWindowView) item;
                    window.setVoiceTalkOpenListener(null);
                    window.setSurfaceCallback(null);
                }

                controlView.setCurrentItemView(itemView);
            }
        });

        windowAdapter.setWindowModeListener(new WindowGroupController.WindowModeListener() {
            @Override
            public void onWindowModeChanged(int previousPage, int currentPage, int previousMode, int windowMode) {
                // Mode changes and page changes both refresh the page label and then stop and
                // restart cells for the shown page.
                controlView.setWindowModeButton(windowMode);
                updatePageText(currentPage, windowMode);
                updateWindowsForPage(currentPage, windowMode);
            }
        });

        windowAdapter.setPageChangeListener(new WindowGroupController.PageChangeListener() {
            @Override
            public void onPageChanged(int page, int windowMode, int pageCount) {
                updatePageText(page, windowMode);
                updateWindowsForPage(page, windowMode);
            }
        });

        windowAdapter.setWindowEventListener(new WindowGroupController.WindowEventListener() {
            @Override
            public void onItemSelected(WindowItemView overView) {
            }

            @Override
            public void onItemSwapped(int originWindowPos, WindowItemView fromView, WindowItemView overView) {
                PreviewWindowView fromWindow = (PreviewWindowView) fromView;
                // A cell with player status 1 is left alone during swap and replace handling.
                if (fromWindow.getPlayerStatus() == 1) {
                    return;
                }

                notifyOverlayVisible(false);

                // When the last checkDragDelete call found the delete area, the dragged cell is
                // stopped with its controls reset and dropped from the cache, so a later page
                // change does not restart it.
                if (dragToDelete) {
                    stopWindow(fromWindow, true);
                    // 清除窗口视图池中执行了拖拽删除操作的界面
                    windowViews.remove(fromWindow.getWindowSerial());
                }
            }

            @Override
            public void onItemReplaced(int originWindowPos, WindowItemView fromWindow, WindowItemView overWindow) {
                if (((PreviewWindowView) fromWindow).getPlayerStatus() == 1) {
                    return;
                }

                // On replace, the overlay is shown and the delete bar is updated from the cell's
                // current position.
                notifyOverlayVisible(true);
                checkDragDelete(fromWindow);
            }

            @Override
            public void onItemDropped(int fromSerial, WindowItemView item, int toSerial, int windowMode) {
            }

            @Override
            public void onItemDragged(int fromPage, int pageIndex, WindowItemView windowItemView, int windowMode, int serial) {
                // Refreshes playback for the page the drag has moved to.
                updateWindowsForPage(pageIndex, windowMode);
            }
        });

        for (WindowItemView view : windowAdapter.getItemViews()) {
            view.setOnWindowSelectedListener(new WindowItemView.OnWindowSelectedListener() {
                @Override
                public void onWindowSelected(WindowItemView itemView, boolean selected) {
                    // On any selection change the cell is recolored, and an open zoom or fish-eye
                    // mode is closed with dragging turned back on.
                    setWindowHighlight(itemView, selected);

                    PreviewWindowView pwv = (PreviewWindowView) itemView;
                    if (pwv.isZoomOn()) {
                        pwv.toggleZoom();
                        windowAdapter.setDragEnabled(true);
                    }

                    if (pwv.isFishEyeVisible()) {
                        pwv.closeFishEyeMode();
                        pwv.setFishEyeVisible(false);
                        windowAdapter.setDragEnabled(true);
                    }
                }
            });
        }


        resourceView.setOnResourceClickListener(new CameraResourceView.OnResourceClickListener() {

            @Override
            public void onCameraSelected(SubCamera subCamera, MagInfo magInfo, boolean isRemoveIfFail) {
                // The flag and playback parameters are stored before the network check, so they
                // change even when no request is sent.
                hideControls();
                showMissingOnFail = isRemoveIfFail;
                PreviewFragment.this.magInfo = magInfo;
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showLong(R.string.current_internet_invalid);
                    return;
                }

                previewLoader.loadCameraInfo(subCamera);
                // The progress dialog opened here is dismissed by both onCameraInfo and
                // onCameraFailed.
                ProgressDialogUtils.show(getHostActivity(), R.string.loading, true);
            }
        });

        for (WindowItemView view : windowAdapter.getItemViews()) {
            ((PreviewWindowView) view).setPlayerViewOnClickListener(new PreviewWindowView.PlayerViewClickListener() {
                @Override
                public void onPlayerViewClick(View windowView) {
                    // Tapping a cell dismisses any open pop-over before showing it again for the
                    // tapped view.
                    hideControls();
                    showControlsFor(windowView);
                }
            });
        }

        controlLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right != oldRight) { // 控件宽度变化时重置根布局宽度
                    resetLayoutWidth();
                }
            }
        });

    }

    private void resetLayoutWidth() {
        // Assumes the root view sits in a RelativeLayout, since its layout params are cast to
        // RelativeLayout.LayoutParams; the width is set back to MATCH_PARENT.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(layoutParams);
    }

    public void showControlsFor(View view) {
        if (controlBar != null) {
            controlBar.showDefault(view);
        }
    }

    public void hideControls() {
        if (controlBar != null) {
            controlBar.dismiss();
        }
    }

    public void notifyOverlayVisible(boolean visible) {
        if (statusListener != null) {
            statusListener.onOverlayToggled(visible);
        }
    }

    private void checkDragDelete(WindowItemView view) {
        // The flag is cleared first so a stale true never survives. The bar is shown on every
        // call; only its color and image depend on position.
        dragToDelete = false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Example: with a status bar of 72 px and the cell's top at y 40 on screen, 40 < 72, so
        // the delete look is chosen and dragToDelete becomes true; at y 300 it stays false.
        int statusBarHeight = BarUtils.getStatusBarHeight(hostActivity);
        int dragBarColor;
        int dragBarImage;
        // 在拖拽进入可删除区域时，改变可删除提示条的背景颜色，并显示可删除图片
        if (location[1] < statusBarHeight) {
            dragBarColor = R.color.delete_color;
            dragBarImage = R.drawable.ic_video_resource_closed_video;
            dragToDelete = true;
        } else {
            dragBarColor = R.color.drag_delete_color;
            dragBarImage = R.drawable.ic_video_resource_no_closed_video;
            dragToDelete = false;
        }
        if (statusListener != null) {
            statusListener.onDeleteBarShown(true, dragBarColor, dragBarImage);
        }
    }

    /**
     * Stops, releases and shows the placeholder in that order. flush also resets the control view,
     * which page changes skip for cells outside the page.
     */
    private void stopWindow(PreviewWindowView view, boolean flush) {
        view.stopPlay();
        view.release();
        view.showPlaceholder();
        if (flush) {
            controlView.resetControls();
        }
    }

    /**
     * 在当前选中的窗口中播放监控点。
     * 注意：应该先通过{@link CameraCallbacks.CameraCallback#onCameraInfo(CameraInfo)}获得
     * {@link CameraInfo#getUserCapability()}, 再执行此方法。
     *
     * @param camera  监控点
     * @param magInfo 播放参数
     */
    public void playCamera(SubCamera camera, MagInfo magInfo) {
        // Plays in whichever cell is selected at call time and records the camera for that cell,
        // replacing any earlier one, so page changes can restart it.
        PreviewWindowView currentWindow = (PreviewWindowView) windowAdapter.getSelectedView();
        currentWindow.startPlay(camera.getName(), camera, magInfo);
        cameraByView.put(currentWindow, camera);
        controlView.resetControls();
    }

    @Override
    public void onCameraInfo(CameraInfo cameraInfo) {
        ProgressDialogUtils.dismiss();
        // Playback needs capability index 1 in the user capability value; without it only a toast
        // is shown and nothing plays.
        if (!CameraConverter.containsIndex(cameraInfo.getUserCapability(), 1)) {
            ToastUtils.showShort(R.string.no_permission);
            return;
        }

        // 根据返回的监控点信息刷新资源列表对应项信息
        SubCamera subCamera = new SubCamera();
        subCamera.setUserCapability(cameraInfo.getUserCapability());
        subCamera.setCascadeFlag(cameraInfo.getCascadeFlag());
        subCamera.setEzvizSysCode(cameraInfo.getEzvizSysCode());
        subCamera.setEzvizFlag(cameraInfo.getEzvizFlag());
        subCamera.setId(cameraInfo.getId());
        subCamera.setIsOnline(cameraInfo.getIsOnline());
        subCamera.setSysCode(cameraInfo.getSysCode());
        subCamera.setName(cameraInfo.getName());
        resourceView.updateCamera(subCamera);

        // Plays the rebuilt camera, not the one clicked, with the parameters stored on the latest
        // click.
        playCamera(subCamera, magInfo);
    }

    @Override
    public void onCameraFailed(int errorId, String error, SubCamera camera) {
        ProgressDialogUtils.dismiss();
        // Only error id 130201 together with the removal flag from the click leads to the dialog;
        // every other failure shows a toast.
        if (errorId == 130201 && showMissingOnFail) {
            showCameraMissingDialog(camera);
        } else {
            ToastUtils.showShort(R.string.get_camera_info_failed);
        }
    }

    @Override
    public boolean isAttached() {
        // isAdded tells callers whether this callback is still attached to an activity.
        return isAdded();
    }

    /**
     * 监控点已经被删除弹框提醒
     */
    private void showCameraMissingDialog(final SubCamera camera) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_notification_title);
        // The message is the not-found tip, a space, the camera name, then the second string.
        builder.setMessage(getString(R.string.camera_did_not_find_tip) + " " + camera.getName() +
                getString(R.string.camera_collect_is_delete));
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
                if (resourceView != null) {
                    // Confirming removes the camera from the resource list; cancelling only closes
                    // the dialog.
                    resourceView.removeCamera(camera);
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Each run sums, over cells with player status 3, the current total and the total saved on the
     * previous run, then saves the current total for the next run.
     */
    private final Runnable trafficTask = new Runnable() {
        @Override
        public void run() {
            long newTotal = 0;
            long lastTotal = 0;
            for (WindowItemView itemView : windowAdapter.getItemViews()) {
                final PreviewWindowView window = (PreviewWindowView) itemView;
                if (window.getPlayerStatus() == 3) {
                    long windowTraffic = window.getTotalTraffic();
                    newTotal = newTotal + windowTraffic;
                    long lastWindowTraffic = window.getLastTotalTraffic();
                    lastTotal = lastTotal + lastWindowTraffic;
                    window.setLastTotalTraffic(window.getTotalTraffic());
                }
            }

            // Example: one cell at 5000 now and 3000 on the last run gives a delta of 2000, which
            // is added to accumulatedTraffic. A zero or negative delta leaves the total as it is
            // but is still formatted as the rate.
            long deltaTraffic = newTotal - lastTotal;
            if (deltaTraffic > 0) {
                // 更新总流量
                accumulatedTraffic = accumulatedTraffic + deltaTraffic;
            }

            if (statusListener != null) {
                statusListener.onTrafficText(String.format(
                        "%s  %s",
                        FlowFormatter.formatRate(deltaTraffic),
                        FlowFormatter.formatTotal(accumulatedTraffic)
                ));
            }

            // Re-schedules itself with a delay of 1000, so the task keeps repeating.
            timer.resumeWithDelay(1000);
        }
    };

    /**
     * The page label is the 1-based page index over a fixed page count per window mode. For
     * example, page index 0 in mode 2 falls to the default and shows 1/4, while mode 4 always
     * shows a total of 1.
     */
    public void updatePageText(int pageToShowIndex, int windowMode) {
        int pageNum = pageToShowIndex + 1;
        int totalPageNum;
        switch (windowMode) {
            case 4:
                totalPageNum = 1;
                break;
            case 1:
                totalPageNum = 16;
                break;
            case 3:
                totalPageNum = 2;
                break;
            default:
                totalPageNum = 4;
                break;
        }
        String pageText = MessageFormat.format("{0}/{1}", pageNum, totalPageNum);
        pageNumText.setText(pageText);
    }

    /**
     * Resumes only cells with player status 5; called when the fragment becomes visible or
     * resumes.
     */
    public void retryFailedWindows() {
        for (WindowItemView itemView : windowAdapter.getItemViews()) {
            PreviewWindowView pwv = (PreviewWindowView) itemView;
            if (pwv.getPlayerStatus() == 5) {
                pwv.resumePlay();
            }
        }
    }

    /**
     * Stops cells in player status 2 or 3 without releasing them, then resets the control view
     * once.
     */
    public void stopActiveWindows() {
        for (WindowItemView view : windowAdapter.getItemViews()) {
            PreviewWindowView pwv = (PreviewWindowView) view;
            if (pwv.getPlayerStatus() == 3 || pwv.getPlayerStatus() == 2) {
                pwv.stopPlay();
            }
        }
        controlView.resetControls();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops playback, clears the traffic total and stops the timer. Showing retries
        // failed cells, restarts the timer and sends a preview analytics event.
        if (hidden) {
            stopActiveWindows();
            accumulatedTraffic = 0;
            // The timer is only touched when video flow display is on, matching setupWindows.
            if (InfoCache.getIns().isVideoFlow()) {
                timer.stop();
            }
        } else {
            retryFailedWindows();
            if (InfoCache.getIns().isVideoFlow()) {
                timer.start(trafficTask);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("platform_version", String.valueOf(InfoCache.getIns().getBaseVersion()));
            MobclickAgent.onEvent(getHostActivity(), "preview", map);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.orhanobut.logger.Logger.d("preview fragment onResume");
        // While hidden, onHiddenChanged owns playback and the timer, so resume does nothing here;
        // onPause mirrors this.
        if (isHidden()) {
            com.orhanobut.logger.Logger.d("state is Hidden, not resume");
            return;
        }

        retryFailedWindows();
        // Continues the traffic task held by onPause instead of starting a new one.
        timer.resumeIfPaused();
        reportPageView();
    }

    private void reportPageView() {
        // Page start and resume here pair with the page end and pause calls in onPause.
        MobclickAgent.onPageStart("LiveFragment"); // 统计页面
        MobclickAgent.onResume(getHostActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("platform_version", String.valueOf(InfoCache.getIns().getBaseVersion()));
        MobclickAgent.onEvent(getHostActivity(), "preview", map);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.orhanobut.logger.Logger.d("preview fragment onPause");

        if (isHidden()) {
            com.orhanobut.logger.Logger.d("state is Hidden, not pause");
            return;
        }
        stopActiveWindows();
        // The timer is paused and its pending run cancelled, so no traffic update fires while
        // paused.
        timer.pause();
        timer.cancelPending();
        MobclickAgent.onPageEnd("LiveFragment");
        MobclickAgent.onPause(getHostActivity());
    }

    private void updateWindowsForPage(int pageIndex, int windowMode) {
        // Each page holds windowMode squared cells. For pageIndex 1 in mode 2 the range is serials
        // 4 to 7, so cells outside it are stopped and cached, then cached cells inside it restart.
        isUpdatingWindows = true;
        // 根据页码和窗口数量计算出需要打开的窗口范围，然后关闭不属于这个范围内的窗口视图，并将其缓存
        int windowStart = pageIndex * windowMode * windowMode;
        int windowEnd = (pageIndex + 1) * (windowMode * windowMode) - 1;
        stopWindowsOutsideRange(windowStart, windowEnd);
        // 从缓存的窗口视图中取出对应位置的窗口视图，并启动播放
        restartWindowsInRange(windowStart, windowEnd);
        isUpdatingWindows = false;
    }

    private void stopWindowsOutsideRange(int startPos, int endPos) {
        int currentWindowSerial = 0;
        for (WindowItemView view : windowAdapter.getItemViews()) {
            PreviewWindowView pwv = (PreviewWindowView) view;
            currentWindowSerial = pwv.getWindowSerial();
            // Cells with player status 1 are never stopped or cached here.
            if (pwv.getPlayerStatus() == 1) {
                continue;
            }
            // Off-page cells are stopped without resetting controls and stored by serial for
            // restartWindowsInRange.
            if (currentWindowSerial < startPos || currentWindowSerial > endPos) {
                stopWindow(pwv, false);
                windowViews.put(currentWindowSerial, pwv);
            }
            // The selected cell on the HD stream is stopped with controls reset and cached, so
            // restartWindowsInRange starts it again.
            if (currentWindowSerial == windowAdapter.getSelectedView().getWindowSerial() &&
                    pwv.getStreamType() == StreamType.STREAM_HD) {
                //在当前页码中，若当前窗口显示的是主码流，在窗口改变时关闭视图
                stopWindow(pwv, true);
                windowViews.put(currentWindowSerial, pwv);
            }
        }
    }

    private void restartWindowsInRange(int startPos, int endPos) {
        // With nothing cached there is nothing to restart.
        if (windowViews.size() == 0) {
            return;
        }
        for (int serial = startPos; serial <= endPos; serial++) {
            PreviewWindowView view = windowViews.get(serial);
            // A cached cell restarts unless it is already in status 3 on a non-HD stream. HD cells
            // are always restarted, using the camera stored by playCamera and the latest magInfo.
            if (view != null && (view.getPlayerStatus() != 3 || view.getStreamType() == StreamType.STREAM_HD)) {
                SubCamera camera = cameraByView.get(view);
                view.startPlay(camera.getName(), camera, magInfo);
            }
        }
    }

}
