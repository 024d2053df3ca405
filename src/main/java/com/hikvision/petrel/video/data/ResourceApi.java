/*
 * Declares the paged resource-tree queries: top-level nodes, children of one node, cameras of a
 * region and keyword camera search, plus a server-info lookup. Each call reports its result
 * through a DataCallback instead of returning a value.
 */
package com.hikvision.petrel.video.data;

import com.hikvision.petrel.video.data.bean.CameraSum;
import com.hikvision.petrel.video.data.bean.DefaultControlCenter;
import com.hikvision.petrel.video.data.bean.ServerInfo;
import com.hikvision.petrel.video.data.bean.SubResourceSum;

/**
 * 资源相关的数据访问接口
 */
public interface ResourceApi {

    void getRootNodes(int curPage, int numPerPage, DataCallback<DefaultControlCenter> dataCallback);

    /**
     * parentType and parentNodeID name the node whose children are listed, one page at a time.
     */
    void getSubResources(int curPage, int numPerPage, int parentType, int parentNodeID, DataCallback<SubResourceSum> dataCallback);

    void getCameras(int curPage, int numPerPage, String regionSysCode,  DataCallback<CameraSum> dataCallback);

    void getServerInfo(DataCallback<ServerInfo> dataCallback);

    void searchCameras(String keyword, int curPage, int numPerPage, DataCallback<CameraSum> dataCallback);
}
