package com.hikvision.wifi.configuration;

/**
 * bonjour设备发现监听
 * <p>
 * Called on the discovery threads of NSD or JmDNS, not on the main thread. A device may be
 * reported found more than once: first unresolved (no ip), then again once resolved.
 */
public interface DeviceDiscoveryListener {

    void onDeviceFound(DeviceInfo deviceInfo);

    void onDeviceLost(DeviceInfo deviceInfo);

    /**
     * @param msg       what failed
     * @param errorCode the NSD error code
     */
    void onError(String msg, int errorCode);
}
