/*
 * Bridges the camera resource UI and the ResourceApi data source: each load or search method
 * starts a request whose callback forwards the result to the View2 only while the view's
 * isAttached() returns true, so responses that arrive after detach are dropped. Failures usually
 * pass null to the matching show method for the same tree node and then show the message, so the
 * view is told about that node even when loading failed. The server-info load also writes the net
 * zone id into the shared InfoCache.
 */
package com.hikvision.petrel.video.resource;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.video.data.DataCallback;
import com.hikvision.petrel.video.data.ResourceApi;
import com.hikvision.petrel.video.data.bean.CameraSum;
import com.hikvision.petrel.video.data.bean.DefaultControlCenter;
import com.hikvision.petrel.video.data.bean.ServerInfo;
import com.hikvision.petrel.video.data.bean.SubResourceSum;
import com.hikvision.petrel.video.data.impl.ResourceApiImpl;
import com.unnamed.b.atv.model.TreeNode;

public class CameraResourcePresenter implements ResourceContract.Presenter {

    /**
     * Receives every result; each callback checks isAttached() on it before calling any other
     * method.
     */
    private ResourceContract.View2 view;

    private ResourceApi dataSource;

    public CameraResourcePresenter(ResourceContract.View2 view) {
        this.view = view;
        // The data source is built here rather than passed in, so every presenter talks to a
        // ResourceApiImpl.
        this.dataSource = new ResourceApiImpl();
    }

    @Override
    public void loadControlCenter(int pageNo, int pageSize) {
        dataSource.getRootNodes(pageNo, pageSize, new DataCallback<DefaultControlCenter>() {
            @Override
            public void onSuccess(DefaultControlCenter data) {
                if (view.isAttached()) {
                    view.showControlCenter(data);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!view.isAttached()) {
                    return;
                }
                // Code 204 is handled as an empty root rather than a failure: the view gets null
                // and no error text, while any other code goes to showControlCenterError.
                if (code == 204) {
                    view.showControlCenter(null);
                } else {
                    view.showControlCenterError(message);
                }
            }
        });
    }

    @Override
    public void loadSubResources(int pageNo, int pageSize, int resourceType, int resourceId, final TreeNode parent, final boolean initiative) {
        dataSource.getSubResources(pageNo, pageSize, resourceType, resourceId, new DataCallback<SubResourceSum>() {
            @Override
            public void onSuccess(SubResourceSum data) {
                if (view.isAttached()) {
                    view.showSubResources(data, parent, initiative);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view.isAttached()) {
                    // Null data is passed together with the parent node and the initiative flag,
                    // so the tree is notified for that node before the message is shown.
                    view.showSubResources(null, parent, initiative);
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void loadCameras(int pageNo, int pageSize, String cascadeCode, final TreeNode parent) {
        dataSource.getCameras(pageNo, pageSize, cascadeCode, new DataCallback<CameraSum>() {
            @Override
            public void onSuccess(CameraSum cameraSum) {
                if (view.isAttached()) {
                    view.showCameras(cameraSum, parent);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view.isAttached()) {
                    // As with sub-resources, the failed node still gets a showCameras call with
                    // null before the message is shown.
                    view.showCameras(null, parent);
                    view.showError(message);
                }
            }
        });

    }

    @Override
    public void loadServerInfo() {
        dataSource.getServerInfo(new DataCallback<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo data) {
                if (view.isAttached()) {
                    // The MagInfo is stored on the view, which sends it with each selected camera,
                    // and the net zone id goes into the InfoCache singleton for other code to
                    // read.
                    view.setMagInfo(data.getMagInfo());
                    InfoCache.getIns().setZoneNetId(data.getNetZoneId());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!view.isAttached()) {
                    return;
                }
            }
        });
    }

    @Override
    public void searchCameras(String name, int pageNo, int pageSize) {
        dataSource.searchCameras(name, pageNo, pageSize, new DataCallback<CameraSum>() {
            @Override
            public void onSuccess(CameraSum data) {
                if (view.isAttached()) {
                    view.showSearchResult(data);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!view.isAttached()) {
                    return;
                }
                // A 204 here yields an empty result (null) for the search page; other codes only
                // show the message and make no showSearchResult call.
                if (code == 204) {
                    view.showSearchResult(null);
                } else {
                    view.showError(message);
                }
            }
        });
    }
}
