/*
 * A vertical panel with three pages (camera tree, collected cameras, search) in a ViewPager tied
 * to tabs, plus play and collect buttons that act on whichever page is current. It owns a
 * CameraResourcePresenter and implements View2, so presenter callbacks land here and are routed to
 * the tree or search page; construction already starts the root and server-info loads. Play hands
 * the current page's selected camera and the stored MagInfo to the OnResourceClickListener.
 * Collect saves or deletes LitePal LocalSubCamera rows keyed by camera id, system code and
 * InfoCache's base URL and user name.
 */
package com.hikvision.petrel.video.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.util.ProgressDialogUtils;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.adapter.ResourcePagerAdapter;
import com.hikvision.petrel.video.data.bean.CameraSum;
import com.hikvision.petrel.video.data.bean.DefaultControlCenter;
import com.hikvision.petrel.video.data.bean.LocalSubCamera;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.bean.SubResourceSum;
import com.hikvision.petrel.video.resource.view.CollectCameraView;
import com.hikvision.petrel.video.resource.view.SearchCameraView;
import com.hikvision.petrel.video.resource.view.TreeCameraView;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 监控点资源树<br>
 */
public class CameraResourceView extends LinearLayout implements View.OnClickListener, ResourceContract.View2 {

    /**
     * Its current item (0 tree, 1 collected, 2 search) decides which page's selection the buttons
     * use.
     */
    private ViewPager viewPager;

    private TreeCameraView treeCameraView;
    private SearchCameraView searchCameraView;
    private CollectCameraView collectCameraView;

    /**
     * 当前View是否处于Attach状态
     */
    private boolean attached;

    /**
     * Its label and left icon switch between collect and cancel-collection in onPageSelected.
     */
    protected TextView collectButton;

    protected View playView;
    protected View collectView;

    private OnResourceClickListener resourceClickListener;

    private ResourceContract.Presenter presenter;

    /**
     * Stays null until loadServerInfo succeeds; it is passed as-is with every camera selection, so
     * a selection made earlier carries null.
     */
    private MagInfo magInfo;

    public CameraResourceView(Context context) {
        super(context);
        initView();
    }

    public CameraResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOnResourceClickListener(OnResourceClickListener resourceClickListener) {
        this.resourceClickListener = resourceClickListener;
    }

    /**
     * 初始化
     */
    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.white));
        setOrientation(LinearLayout.VERTICAL);

        // The layout is inflated into this view itself, so the findViewById calls below search its
        // children.
        inflate(getContext(), R.layout.view_resource_content, this);

        // Created before the pages because each page is constructed with it and issues its own
        // loads through it.
        presenter = new CameraResourcePresenter(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_Layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        playView = findViewById(R.id.resource_play_view);
        collectView = findViewById(R.id.resource_collect_view);
        collectButton = (TextView) findViewById(R.id.resource_collect_button);
        playView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        // Three tabs for the three pages; setupWithViewPager later rebuilds the tabs from the
        // adapter, which is why the icons are assigned only after that call.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        List<ViewGroup> viewList = new ArrayList<>(3);

        treeCameraView = new TreeCameraView(getContext(), presenter);
        collectCameraView = new CollectCameraView(getContext(), presenter);
        searchCameraView = new SearchCameraView(getContext(), presenter);

        // The order of addition fixes the page indexes 0, 1 and 2 that onClick and onPageSelected
        // compare against.
        viewList.add(treeCameraView);
        viewList.add(collectCameraView);
        viewList.add(searchCameraView);

        ResourcePagerAdapter resourcePagerAdapter = new ResourcePagerAdapter(viewList);
        viewPager.setAdapter(resourcePagerAdapter);
        // With three pages the limit is 2, so every page is kept in memory and keeps its selection
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(viewList.size() - 1);
        viewPager.setPageMargin(20);
        tabLayout.setupWithViewPager(viewPager);

        TabLayout.Tab tabOne = tabLayout.getTabAt(0);
        TabLayout.Tab tabTwo = tabLayout.getTabAt(1);
        TabLayout.Tab tabThree = tabLayout.getTabAt(2);
        // getTabAt returns null for an index that has no tab, so each icon is set only when its
        // tab exists.
        if (null != tabOne) {
            tabOne.setIcon(AppContext.get().getResources().getDrawable(R.drawable.selector_video_tree_tab_icon));
        }
        if (null != tabTwo) {
            tabTwo.setIcon(AppContext.get().getResources().getDrawable(R.drawable.selector_video_collect_tab_icon));
        }
        if (null != tabThree) {
            tabThree.setIcon(AppContext.get().getResources().getDrawable(R.drawable.selector_video_search_tab_icon));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Entering the collected page reloads its list and turns the button into
                // cancel-collection; any other page restores the collect label and icon.
                if (position == 1) {
                    collectCameraView.refresh();
                    collectButton.setText(R.string.video_resource_button_cancel_collection);
                    Drawable leftTopDrawable = AppContext.get().getResources().getDrawable(R.drawable.ic_video_button_collect_cancel);
                    // setCompoundDrawables draws a drawable only within its bounds, so the bounds
                    // are set to the drawable's minimum size first.
                    leftTopDrawable.setBounds(0, 0, leftTopDrawable.getMinimumWidth(), leftTopDrawable.getMinimumHeight());
                    collectButton.setCompoundDrawables(leftTopDrawable, null, null, null);
                } else {
                    Drawable leftTopDrawable = AppContext.get().getResources().getDrawable(R.drawable.ic_video_button_collect);
                    leftTopDrawable.setBounds(0, 0, leftTopDrawable.getMinimumWidth(), leftTopDrawable.getMinimumHeight());
                    collectButton.setCompoundDrawables(leftTopDrawable, null, null, null);
                    collectButton.setText(R.string.video_resource_button_collection);
                }

                // Switching to the search page clears the search field's focus.
                if (position == 2) {
                    searchCameraView.clearSearchFocus();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set here, before the view is in a window, so isAttached() is already true; otherwise
        // callbacks that complete before onAttachedToWindow would be ignored by the presenter.
        attached = true;

        // Page 1 with a size of 999 asks for the root nodes in one page; the server info supplies
        // magInfo for later selections.
        presenter.loadControlCenter(1, 999);
        presenter.loadServerInfo();
    }

    /**
     * 查看当前View是否处于Attach状态
     *
     * @return ：true，处于Attach状态；false，处于Detach状态
     */
    @Override
    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-attaching lets presenter callbacks reach the pages again.
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // From here on the presenter drops every response until the view is attached again.
        attached = false;
    }

    @Override
    public void onClick(View v) {
        int viewpagerIndex = viewPager.getCurrentItem();
        if (v.getId() == R.id.resource_play_view) {

            // Each branch needs both a selection on that page and that page being current,
            // otherwise the choose-camera toast is shown; only the collected page passes true as
            // isCollectTag.
            if (treeCameraView.getCamera() != null && viewpagerIndex == 0) {

                if (resourceClickListener != null) {
                    resourceClickListener.onCameraSelected(treeCameraView.getCamera(), magInfo, false);
                }

            } else if (collectCameraView.getSelectedCamera() != null && viewpagerIndex == 1) {
                if (resourceClickListener != null) {
                    resourceClickListener.onCameraSelected(collectCameraView.getSelectedCamera(), magInfo, true);
                }

            } else if (searchCameraView.getSelectedCamera() != null && viewpagerIndex == 2) {
                if (resourceClickListener != null) {
                    resourceClickListener.onCameraSelected(searchCameraView.getSelectedCamera(), magInfo, false);
                }

            } else {
                ToastUtils.showShort(R.string.video_player_chooser_camera);
            }

        } else if (v.getId() == R.id.resource_collect_view) {


            // On the search and tree pages the selected camera is saved; a false result means
            // matching rows already existed, which were refreshed instead and reported as already
            // collected.
            if (viewpagerIndex == 2 && searchCameraView.getSelectedCamera() != null) {
                if (saveCamera(searchCameraView.getSelectedCamera())) {
                    ToastUtils.showShort(R.string.video_resource_collect_success);
                } else {
                    ToastUtils.showShort(R.string.video_resource_has_collected);
                }
            } else if (viewpagerIndex == 0 && treeCameraView.getCamera() != null) {
                if (saveCamera(treeCameraView.getCamera())) {
                    ToastUtils.showShort(R.string.video_resource_collect_success);
                } else {
                    ToastUtils.showShort(R.string.video_resource_has_collected);
                }
            } else if (viewpagerIndex == 1 && collectCameraView.getSelectedCamera() != null) {
                // On the collected page the same button deletes the selection, and success is
                // shown without checking how many rows were removed.
                removeCamera(collectCameraView.getSelectedCamera());
                ToastUtils.showShort(R.string.video_resource_del_collect_success);
            } else {
                ToastUtils.showShort(R.string.video_player_chooser_camera);
            }

        }
    }

    @Override
    public void setMagInfo(MagInfo magInfo) {
        this.magInfo = magInfo;
    }

    @Override
    public void showControlCenter(DefaultControlCenter controlCenter) {
        if (null != treeCameraView) {
            treeCameraView.showRoot(controlCenter);
        }
    }

    @Override
    public void showControlCenterError(String message) {
        if (null != treeCameraView) {
            treeCameraView.showError(message);
        }
    }

    @Override
    public void showSubResources(SubResourceSum subResourceSum, TreeNode parent, boolean initiative) {
        if (null != treeCameraView) {
            treeCameraView.showResources(subResourceSum, parent, initiative);
        }
    }

    @Override
    public void showCameras(CameraSum cameraSum, TreeNode parent) {
        if (null != treeCameraView) {
            treeCameraView.showCameras(cameraSum, parent);
        }
    }

    @Override
    public void showSearchResult(CameraSum sum) {
        // The progress dialog is dismissed whether the search found cameras or got null for code
        // 204.
        ProgressDialogUtils.dismiss();
        if (null != searchCameraView) {
            searchCameraView.showResult(sum);
        }
    }

    @Override
    public void showError(String message) {
        if (null != treeCameraView) {
            // The tree's loading indicator is cleared on every error, including sub-resource,
            // camera-list and search errors.
            treeCameraView.setLoadingIndicator(false);
        }
        // A message whose text is the literal string "null" is not shown as a toast.
        if (!"null".equals(message)) {
            ToastUtils.showShort(message);
        }
    }

    /**
     * 保存Camera到本地
     *
     * @param subCamera
     */
    private boolean saveCamera(SubCamera subCamera) {
        // Returns true only when a new row was written; if updateCamera found matching rows, they
        // were updated and no duplicate is added.
        if (updateCamera(subCamera)) {
            return false;
        } else {
            LocalSubCamera localCamera = new LocalSubCamera(subCamera);
            localCamera.save();
            return true;
        }
    }

    public void removeCamera(SubCamera camera) {
        // Rows match on camera id, system code, and InfoCache's base URL and user name. Every
        // matching row is deleted, including duplicates.
        List<LocalSubCamera> localSubCameraList = DataSupport.where("subId = ? AND sysCode = ? " +
                " AND serAddress = ? AND userName = ?", String.valueOf(camera.getId()), camera.getSysCode(), InfoCache.getIns().getBaseUrl(), InfoCache.getIns().getUserName()).find(LocalSubCamera.class);
        for (LocalSubCamera localSubCamera : localSubCameraList) {
            localSubCamera.delete();
        }

        // Clears the selection before the refresh, so the deleted camera is no longer selected
        // afterwards.
        collectCameraView.clearSelection();
        collectCameraView.refresh();
    }

    /**
     * 更新Camera
     *
     * @param subCamera
     * @return true:更新成功 false:更新失败
     */
    public boolean updateCamera(SubCamera subCamera) {
        boolean updateSuccess = false;
        // Uses the same four-field key as removeCamera, so a collection belongs to one server
        // address and user.
        List<LocalSubCamera> localSubCameraList = DataSupport.where("subId = ? AND sysCode = ? " +
                " AND serAddress = ? AND userName = ?", String.valueOf(subCamera.getId()), subCamera.getSysCode(), InfoCache.getIns().getBaseUrl(), InfoCache.getIns().getUserName()).find(LocalSubCamera.class);
        if (!localSubCameraList.isEmpty()) {
            // Every matching row, duplicates included, gets the camera's current name, cascade and
            // Ezviz flags, online state and user capability.
            for (LocalSubCamera localSubCamera : localSubCameraList) {
                localSubCamera.setName(subCamera.getName());
                localSubCamera.setCascadeFlag(subCamera.getCascadeFlag());
                localSubCamera.setEzvizFlag(subCamera.getEzvizFlag());
                localSubCamera.setEzvizSysCode(subCamera.getEzvizSysCode());
                localSubCamera.setIsOnline(subCamera.getIsOnline());
                localSubCamera.setUserCapability(subCamera.getUserCapability());
                localSubCamera.save();
            }
            updateSuccess = true;
            // The collected list is reloaded only when at least one row changed; an empty match
            // returns false and triggers the insert in saveCamera.
            collectCameraView.refresh();
        }
        return updateSuccess;
    }

    /**
     * Gets the chosen camera, the MagInfo held at click time (possibly null) and whether the click
     * came from the collected page.
     */
    public interface OnResourceClickListener {
        /**
         * 资源选中回调
         *
         * @param subCamera
         */
        void onCameraSelected(SubCamera subCamera, MagInfo magInfo, boolean isCollectTag);
    }
}
