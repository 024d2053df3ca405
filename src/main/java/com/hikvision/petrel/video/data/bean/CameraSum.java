/*
 * Pairs a camera count with a list of SubCamera entries; the two are set separately, so cameraNum
 * need not equal the list's size.
 */
package com.hikvision.petrel.video.data.bean;

import java.util.List;

public class CameraSum {

    private int cameraNum;
    private List<SubCamera> cameras;

    public int getCameraNum() {
        return cameraNum;
    }

    public void setCameraNum(int cameraNum) {
        this.cameraNum = cameraNum;
    }

    public List<SubCamera> getCameras() {
        return cameras;
    }

    public void setCameras(List<SubCamera> cameras) {
        this.cameras = cameras;
    }

    @Override
    public String toString() {
        // Nested SubCamera entries print through their own toString, and a null list prints as
        // null.
        return "CameraSum{" +
                "cameraNum=" + cameraNum +
                ", cameras=" + cameras +
                '}';
    }
}
