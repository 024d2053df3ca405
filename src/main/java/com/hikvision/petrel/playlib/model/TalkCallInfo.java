/*
 * Plain holder for a talk call: server IP and port, caller and callee user IDs and the device
 * channel, with a getter and setter for each and a toString that prints them all.
 */
package com.hikvision.petrel.playlib.model;

/**
 * 呼叫信息
 */
public class TalkCallInfo {

    /**
     * 服务器IP地址
     */
    private String serverIp;


    /**
     * 服务器端口号
     */
    private int serverPort;


    /**
     * 用户ID
     */
    private String userId;


    /**
     * 被呼叫目标人ID
     */
    private String toUserId;


    /**
     * 设备通道号
     */
    private int channelNum;

    /**
     * serverPort and channelNum stay 0 until set.
     */
    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * The port is stored as given; no range check is made, so 0 or negative values pass through.
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    @Override
    public String toString() {
        // String fields that were never set print as null inside the quotes, for example
        // userId='null'.
        return "TalkCallInfo{" +
                "serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", userId='" + userId + '\'' +
                ", toUserId='" + toUserId + '\'' +
                ", channelNum=" + channelNum +
                '}';
    }
}
