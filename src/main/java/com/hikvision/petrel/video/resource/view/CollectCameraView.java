/*
 * Shows the cameras saved locally for the current server address and user name as a single-choice
 * vertical list. Rows come from LitePal LocalSubCamera records, which are converted to SubCamera
 * and fed into a CameraListAdapter. A row click moves the gray highlight from the previously
 * clicked view to the new one and records the camera both here and in the adapter. refresh reloads
 * the rows from the database and drops the selection, and getSelectedCamera returns the current
 * choice to callers.
 */
package com.hikvision.petrel.video.resource.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.DensityUtils;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.LocalSubCamera;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.resource.ResourceContract;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CollectCameraView extends FrameLayout {

    private View selectedView;
    private SubCamera selectedCamera;
    private CameraListAdapter cameraAdapter;

    public CollectCameraView(Context context, ResourceContract.Presenter presenter) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.white));
        inflate(getContext(), R.layout.view_resource_collect_content, this);

        EasyRecyclerView recyclerView = (EasyRecyclerView) findViewById(R.id.resource_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A white divider 0.5 dp high and inset 20 dp on the left; setDrawLastItem also draws one
        // below the final row.
        com.jude.easyrecyclerview.decoration.DividerDecoration dividerDecoration =
                new com.jude.easyrecyclerview.decoration.DividerDecoration(getResources().getColor(R.color.white), DensityUtils.dp2px(.5F), DensityUtils.dp2px(20.0F), 0);
        dividerDecoration.setDrawLastItem(true);
        recyclerView.addItemDecoration(dividerDecoration);
        cameraAdapter = new CameraListAdapter(getContext());
        recyclerView.setAdapter(cameraAdapter);
        cameraAdapter.setOnItemClickListener(new CameraListAdapter.CameraItemClickListener() {
            @Override
            public void onItemClick(int position, BaseViewHolder holder) {
                // The previously clicked view goes back to the theme's selectable background
                // before the clicked one is painted gray_e0.
                if (selectedView != null) {
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    if (selectedView != null) {
                        selectedView.setBackgroundResource(typedValue.resourceId);
                    }
                }
                if (holder.itemView != null) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_e0));
                }
                selectedView = holder.itemView;
                selectedCamera = cameraAdapter.getItem(position);
                // Passing the camera to the adapter keeps the highlight when this row is rebound
                // after scrolling.
                cameraAdapter.setSelectedCamera(selectedCamera);
            }
        });
        refresh();
    }

    /**
     * Records are matched on both the current base URL and the user name from InfoCache, so each
     * server and account sees only its own saved cameras. The converted list is then reversed,
     * which puts the last returned record first.
     */
    private List<SubCamera> loadLocalCameras() {
        List<SubCamera> result = new ArrayList<>();
        List<LocalSubCamera> localCameras =
                DataSupport.where("serAddress = ? AND userName = ?", InfoCache.getIns().getBaseUrl(),
                        InfoCache.getIns().getUserName()).find(LocalSubCamera.class);
        for (LocalSubCamera camera : localCameras) {
            result.add(camera.convertToSubCamera());
        }
        Collections.reverse(result);
        return result;
    }

    public SubCamera getSelectedCamera() {
        return selectedCamera;
    }

    public void clearSelection() {
        selectedCamera = null;
        cameraAdapter.setSelectedCamera(null);
    }

    /**
     * The adapter is cleared first so that repeated calls do not append the records twice; the
     * stored selected camera is also forgotten.
     */
    public void refresh() {
        cameraAdapter.clear();
        selectedCamera = null;
        cameraAdapter.addAll(loadLocalCameras());
    }
}
