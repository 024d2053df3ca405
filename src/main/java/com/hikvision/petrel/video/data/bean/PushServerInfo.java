package com.hikvision.petrel.video.data.bean;

/**
 * Alarm push server part of ServerInfo. Like MagInfo, the address and the port come as strings.
 */
public class PushServerInfo {

    private String ip;
    private String port;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "PushServerInfo{" +
                "ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                '}';
    }
}
