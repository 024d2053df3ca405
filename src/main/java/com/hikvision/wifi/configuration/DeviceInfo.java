package com.hikvision.wifi.configuration;

/**
 * bonjour发现的设备信息
 * <p>
 * One announced service: its name and type as announced, and the address and port once the
 * service is resolved. Until then ip is null and port 0.
 */
public class DeviceInfo {
    private String name;// 服务名称
    private String type;// 服务类型, "_http._tcp." 或 "_smart._tcp."
    private String ip;// 设备IP地址
    private int port;// 服务端口

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "DeviceInfo{name='" + name + "', type='" + type + "', ip='" + ip + "', port=" + port + "}";
    }
}
