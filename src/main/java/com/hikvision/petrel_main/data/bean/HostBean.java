package com.hikvision.petrel_main.data.bean;

import org.litepal.crud.DataSupport;

/**
 * LitePal-stored platform address from a successful login, listed in the server form's history.
 * The port is kept as the text the user typed, the way the form shows it.
 */
public class HostBean extends DataSupport {
    private String ip;// 平台地址
    private String port;// 平台端口

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
