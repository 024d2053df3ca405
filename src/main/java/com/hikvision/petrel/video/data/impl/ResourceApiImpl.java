/*
 * Implements ResourceApi by building one ApiRequest per call and relaying the outcome to a
 * DataCallback. Every request targets the base URL held in InfoCache and sends the session id and
 * user id read from it when the request is built. Numeric arguments such as page number and page
 * size are sent as decimal strings. Each request is run with ApiRequest.execute and a Dispatcher.
 * The Dispatcher's three outcomes map one-to-one onto the callback: the parsed bean goes to
 * onSuccess, a server code with its message goes to onError unchanged, and a bare message goes to
 * onError with code 0.
 */
package com.hikvision.petrel.video.data.impl;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.dispatch.ApiRequest;
import com.hikvision.petrel.common.dispatch.Dispatcher;
import com.hikvision.petrel.video.data.DataCallback;
import com.hikvision.petrel.video.data.ResourceApi;
import com.hikvision.petrel.video.data.bean.CameraSum;
import com.hikvision.petrel.video.data.bean.DefaultControlCenter;
import com.hikvision.petrel.video.data.bean.ServerInfo;
import com.hikvision.petrel.video.data.bean.SubResourceSum;

/**
 * 资源相关的数据访问接口实现
 */
public class ResourceApiImpl implements ResourceApi {
    /**
     * Requests one page of top-level nodes for the logged-in user, with sysType fixed at "1".
     */
    @Override
    public void getRootNodes(int curPage, int numPerPage, final DataCallback<DefaultControlCenter>
            callback) {
        // RESULT_OBJECT with DefaultControlCenter.class makes the reply arrive at dispatch already
        // parsed as that type.
        ApiRequest request = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getRootNodeBySyscode")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", InfoCache.getIns().getUserId() + "")
                .param("sysType", "1")
                .param("curPage", curPage + "")
                .param("numPerPage", numPerPage + "")
                .resultType(ApiRequest.RESULT_OBJECT, DefaultControlCenter.class)
                .build();
        request.execute(new Dispatcher<DefaultControlCenter>() {
            @Override
            public void dispatch(DefaultControlCenter defaultControlCenter) {
                callback.onSuccess(defaultControlCenter);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                // The server's code and message are passed through untouched, so callers can tell
                // server errors apart from message-only failures.
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Lists one page of the children of a node, identified by its type and id.
     */
    @Override
    public void getSubResources(int curPage, int numPerPage, int parentType, int parentNodeID,
                                final DataCallback<SubResourceSum> callback) {
        // The node type is sent as parentNodeType and the node id as pid. sysType stays "1", as in
        // getRootNodes.
        ApiRequest request = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getResourceByParentNode")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", InfoCache.getIns().getUserId() + "")
                .param("sysType", "1")
                .param("curPage", curPage + "")
                .param("numPerPage", numPerPage + "")
                .param("parentNodeType", parentType + "")
                .param("pid", parentNodeID + "")
                .resultType(ApiRequest.RESULT_OBJECT, SubResourceSum.class)
                .build();
        request.execute(new Dispatcher<SubResourceSum>() {
            @Override
            public void dispatch(SubResourceSum subResourceSum) {
                callback.onSuccess(subResourceSum);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Lists one page of the cameras under a region.
     */
    @Override
    public void getCameras(int curPage, int numPerPage, String regionSysCode,
                           final DataCallback<CameraSum> callback) {
        // Unlike the node queries, no sysType is sent. regionSysCode is passed exactly as given,
        // including null.
        ApiRequest request = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getCameras")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", InfoCache.getIns().getUserId() + "")
                .param("curPage", curPage + "")
                .param("numPerPage", numPerPage + "")
                .param("regionSysCode", regionSysCode)
                .resultType(ApiRequest.RESULT_OBJECT, CameraSum.class)
                .build();
        // Success yields a CameraSum, the same bean that searchCameras returns, so both can fill
        // the same camera list.
        request.execute(new Dispatcher<CameraSum>() {
            @Override
            public void dispatch(CameraSum cameraSum) {
                callback.onSuccess(cameraSum);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Sends the same request as VideoApiImpl.getServerInfo, including loginAddress from InfoCache,
     * but without its logging step.
     */
    @Override
    public void getServerInfo(final DataCallback<ServerInfo> callback) {
        ApiRequest request = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/getServerInfo")
                .param("loginAddress", InfoCache.getIns().getLoginAddress())
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", InfoCache.getIns().getUserId() + "")
                .resultType(ApiRequest.RESULT_OBJECT, ServerInfo.class)
                .build();
        request.execute(new Dispatcher<ServerInfo>() {
            @Override
            public void dispatch(ServerInfo serverInfo) {
                callback.onSuccess(serverInfo);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Searches cameras by keyword, one page at a time. The keyword is sent unchanged, with paging
     * as in getCameras.
     */
    @Override
    public void searchCameras(String keyword, int curPage, int numPerPage,
                              final DataCallback<CameraSum> callback) {
        ApiRequest request = new ApiRequest.Builder()
                .baseUrl(InfoCache.getIns().getBaseUrl())
                .path("msp/petrel/searchCameraResource")
                .param("sessionId", InfoCache.getIns().getSessionId())
                .param("userId", InfoCache.getIns().getUserId() + "")
                .param("keyword", keyword)
                .param("curPage", curPage + "")
                .param("numPerPage", numPerPage + "")
                .resultType(ApiRequest.RESULT_OBJECT, CameraSum.class)
                .build();
        // Failures are split the same way as in the other queries: a server code is forwarded as
        // is, and a message-only failure is reported with code 0.
        request.execute(new Dispatcher<CameraSum>() {
            @Override
            public void dispatch(CameraSum cameraSum) {
                callback.onSuccess(cameraSum);
            }

            @Override
            public void dispatchCode(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void dispatchMessage(String msg) {
                callback.onError(0, msg);
            }
        });
    }
}
