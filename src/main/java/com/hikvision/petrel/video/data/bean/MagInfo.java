/*
 * Holds an IP and three ports, all as Strings, so nothing here parses or range-checks them and
 * each stays null until set.
 */
package com.hikvision.petrel.video.data.bean;

public class MagInfo {

    private String streamPort;
    private String httpPort;
    private String ip;
    private String talkPort;

    public String getStreamPort() {
        return streamPort;
    }

    public void setStreamPort(String streamPort) {
        this.streamPort = streamPort;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTalkPort() {
        return talkPort;
    }

    public void setTalkPort(String talkPort) {
        this.talkPort = talkPort;
    }

    @Override
    public String toString() {
        // Every field is single-quoted, so unset ones print as 'null', for example ip='null'.
        return "MagInfo{" +
                "streamPort='" + streamPort + '\'' +
                ", httpPort='" + httpPort + '\'' +
                ", ip='" + ip + '\'' +
                ", talkPort='" + talkPort + '\'' +
                '}';
    }
}
