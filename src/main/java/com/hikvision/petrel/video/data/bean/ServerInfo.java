/*
 * Bundles a MagInfo, a PushServerInfo and a net zone id.
 */
package com.hikvision.petrel.video.data.bean;

public class ServerInfo {

    private MagInfo magInfo;
    private PushServerInfo pushServerInfo;
    /**
     * netZoneId has a getter but no setter here, so code in this class never changes it from 0.
     */
    private int netZoneId;

    public MagInfo getMagInfo() {
        return magInfo;
    }

    public void setMagInfo(MagInfo magInfo) {
        this.magInfo = magInfo;
    }

    public PushServerInfo getPushServerInfo() {
        return pushServerInfo;
    }

    public void setPushServerInfo(PushServerInfo pushServerInfo) {
        this.pushServerInfo = pushServerInfo;
    }

    public int getNetZoneId() {
        return netZoneId;
    }

    @Override
    public String toString() {
        // Prints magInfo through MagInfo.toString; netZoneId is not part of the output.
        return "ServerInfo{" +
                "magInfo=" + magInfo +
                ", pushServerInfo=" + pushServerInfo +
                '}';
    }
}
