/*
 * Fetches camera details by the camera's system code through VideoApiImpl and passes the result or
 * the error to a CameraCallback, but only while that callback reports itself attached.
 */
package com.hikvision.petrel.video.adapter;

import com.hikvision.petrel.video.data.DataCallback;
import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.impl.VideoApiImpl;

public class PlaybackPresenter {
    private final VideoApiImpl repository ;
    private CameraCallbacks.CameraCallback view;

    public PlaybackPresenter(CameraCallbacks.CameraCallback view) {
        this.view = view;
        repository = new VideoApiImpl();
    }

    /**
     * A null camera makes no request and no callback; on error the original camera is passed back
     * so the view can act on it.
     */
    public void loadCameraInfo(final SubCamera camera) {
        if (camera != null) {
            repository.getCameraInfo(camera.getSysCode(), new DataCallback<CameraInfo>() {
                @Override
                public void onSuccess(CameraInfo data) {
                    if (view.isAttached()) {
                        view.onCameraInfo(data);
                    }
                }

                @Override
                public void onError(int errorType, String error) {
                    if (view.isAttached()){
                        view.onCameraFailed(errorType, error, camera);
                    }
                }
            });
        }
    }
}
