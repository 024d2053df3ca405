package com.hikvision.petrel.video.resource;

import com.hikvision.petrel.video.data.bean.CameraSum;
import com.hikvision.petrel.video.data.bean.DefaultControlCenter;
import com.hikvision.petrel.video.data.bean.MagInfo;
import com.hikvision.petrel.video.data.bean.SubResourceSum;
import com.unnamed.b.atv.model.TreeNode;

/**
 * This is the contract between the camera resource view and its presenter. The presenter reaches
 * the view only through View2.
 */
public interface ResourceContract {

   /**
    * The presenter checks isAttached before calling any other method here and skips the call when
    * it returns false. A view that reports itself detached receives no results.
    */
   interface View2 {

        /**
         * 设置流媒体服务信息
         *
         * @param magInfo
         */
        void setMagInfo(MagInfo magInfo);

        /**
         * 展示默认根
         *
         * @param controlCenter 默认根
         */
        void showControlCenter(DefaultControlCenter controlCenter);

        /**
         * 加载默认根失败
         */
        void showControlCenterError(String message);

        /**
         * 展示树节点
         *
         * @param subResourceSum 树节点
         * @param parent         父节点
         * @param initiative     主动展开
         */
        void showSubResources(SubResourceSum subResourceSum, TreeNode parent, boolean initiative);

        /**
         * 展示树节点下摄像头列表
         *
         * @param cameraSum 摄像头列表
         * @param parent    树节点
         */
        void showCameras(CameraSum cameraSum, TreeNode parent);

        /**
         * 展示自定义检索摄像头结果
         *
         * @param cameraSum 摄像头列表
         */
        void showSearchResult(CameraSum cameraSum);

        /**
         * 显示错误信息
         */
        void showError(String message);

        /**
         * 当前View所在界面是否处于Attach状态
         */
        boolean isAttached();
    }

    /**
     * Paging starts at page 1, as the view's first root load shows. Results come back through
     * View2 callbacks, not return values.
     */
    interface Presenter {

        /**
         * 获取流媒体服务信息
         */
        void loadServerInfo();

        /**
         * 获取默认根节点数据
         *
         * @param pageNo   页号
         * @param pageSize 页容量
         */
        void loadControlCenter(int pageNo, int pageSize);

        /**
         * 加载该节点下子资源树
         *
         * @param pageNo       页号
         * @param pageSize     页容量
         * @param resourceType 父资源类型
         * @param resourceId   父资源ID
         * @param parent       父节点
         */
        void loadSubResources(int pageNo, int pageSize, int resourceType, int resourceId, TreeNode parent, boolean initiative);

        /**
         * 加载摄像头列表
         *
         * @param pageNo      页号
         * @param pageSize    页容量
         * @param cascadeCode 父级域ID
         * @param parent      父节点
         */
        void loadCameras(int pageNo, int pageSize, String cascadeCode, TreeNode parent);

        /**
         * 加载摄像头列表
         *
         * @param name     自定义检索名
         * @param pageNo   页号
         * @param pageSize 页容量
         */
        void searchCameras(String name, int pageNo, int pageSize);
    }
}
