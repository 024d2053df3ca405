package com.hikvision.wifi.configuration;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

/**
 * bonjour发现的基类
 * <p>
 * Subclasses start and stop the browsing; this class picks the mechanism and turns what either
 * mechanism reports into a DeviceInfo.
 */
public abstract class BonjorBase {

    abstract boolean start();

    abstract boolean stop();

    /**
     * Android NSD is used from 4.4 (API 19) on, where discovery can also be stopped again (see
     * BonjorManage.stop); older systems browse with JmDNS.
     */
    protected boolean isSupportNSD() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Null for a service without name or type. ip stays null until the service is resolved.
     */
    protected DeviceInfo parseServiceEvent(NsdServiceInfo serviceInfo) {
        if (serviceInfo == null || TextUtils.isEmpty(serviceInfo.getServiceName())
                || TextUtils.isEmpty(serviceInfo.getServiceType())) {
            return null;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setName(serviceInfo.getServiceName());
        deviceInfo.setType(serviceInfo.getServiceType());
        InetAddress host = serviceInfo.getHost();
        if (host != null) {
            deviceInfo.setIp(host.getHostAddress());
            deviceInfo.setPort(serviceInfo.getPort());
        }
        return deviceInfo;
    }

    /**
     * Null for a null event. Address and port come from the event's service info when it is
     * already resolved.
     */
    protected DeviceInfo parseServiceEvent(ServiceEvent event) {
        if (event == null) {
            return null;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setName(event.getName());
        deviceInfo.setType(event.getType());
        parseServiceInfo(event.getInfo(), deviceInfo);
        return deviceInfo;
    }

    /**
     * Copies the first IPv4 address (else the first address of any kind) and the port of a
     * resolved JmDNS service into deviceInfo. An unresolved or null service changes nothing.
     */
    protected void parseServiceInfo(ServiceInfo serviceInfo, DeviceInfo deviceInfo) {
        if (serviceInfo == null || deviceInfo == null) {
            return;
        }
        String ip = null;
        InetAddress[] v4 = serviceInfo.getInet4Addresses();
        if (v4 != null && v4.length > 0) {
            ip = v4[0].getHostAddress();
        } else {
            String[] addresses = serviceInfo.getHostAddresses();
            if (addresses != null && addresses.length > 0) {
                ip = addresses[0];
            }
        }
        if (!TextUtils.isEmpty(ip)) {
            deviceInfo.setIp(ip);
            deviceInfo.setPort(serviceInfo.getPort());
        }
    }
}
