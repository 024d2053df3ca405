/*
 * Discovers devices advertising the _http._tcp. and _smart._tcp. service types on the local
 * network and reports them to a DeviceDiscoveryListener. start uses the platform NsdManager when
 * isSupportNSD() holds and a JmDNS instance otherwise, registering one listener per service type.
 * stop unregisters whichever set was started and drops the callback listener. NSD results that
 * lack an IP address trigger a resolve through resolveServices, while JmDNS results are completed
 * from JmDNS's own service info. The abandonCache flag lets NSD listeners skip results seen in the
 * first two seconds of a discovery.
 */
package com.hikvision.wifi.configuration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * 网络情况下基于bonjor服务的摄像机发现
 */
@SuppressLint("NewApi")
public class BonjorManage extends BonjorBase {
    protected static final String TAG = "BonjorManage";
    private static final String TYPE = "_http._tcp.";
    private static final String SMART_TYPE = "_smart._tcp.";
    private ServiceListener jmdnsDiscoveryListener;
    private ServiceListener jmdnsSmartDiscoveryListener;
    private JmDNS jmdns; // Discover device multicast
    private NsdManager.DiscoveryListener mNsdDiscoveryListener;//NSD 设备发现监听
    private NsdManager.DiscoveryListener mSmartNsdDiscoveryListener;//Smart NSD 设备发现监听
    private NsdManager mNsdManager;//NSD服务器管理
    private Context mContext;
    /**
     * Read only by the NSD discovery listeners; the JmDNS path ignores it.
     */
    private boolean abandonCache = false; //是否抛弃bonjour缓存数据

    /**
     * Set to null by stop, and every callback checks for null before reporting, so events arriving
     * after stop are dropped.
     */
    private DeviceDiscoveryListener myDevDiscoveryListener;

    public BonjorManage(Context context, DeviceDiscoveryListener myDevDiscoveryListener) {
        this.myDevDiscoveryListener = myDevDiscoveryListener;
        this.mContext = context;
    }

    @Override
    boolean start() {
        if (isSupportNSD()) {

            mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
            if (null == mNsdManager) {

                Log.e(TAG, "mContext.getSystemService(Context.NSD_SERVICE) failed .bonjor start failed");
                return false;
            }
            // Two separate listener objects are needed because NsdManager rejects a listener that
            // is already in use by another discovery.
            mNsdDiscoveryListener = getDiscoveryListener();
            mSmartNsdDiscoveryListener = getDiscoveryListener();
            mNsdManager.discoverServices(TYPE, NsdManager.PROTOCOL_DNS_SD, mNsdDiscoveryListener);
            mNsdManager.discoverServices(SMART_TYPE, NsdManager.PROTOCOL_DNS_SD, mSmartNsdDiscoveryListener);
        } else {// 使用 jmdns 搜索发现
            try {
                jmdns = JmDNS.create();
                Log.e(TAG, "bonjour find 启动bonjor成功");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("bonjour find", "bonjour find 启动bonjor失败 " + e.toString());
                return false;
            }

            if (jmdns != null) {
                jmdnsDiscoveryListener = getJmdnsDiscoveryListener();
                jmdnsSmartDiscoveryListener = getJmdnsDiscoveryListener();

                // JmDNS expects the fully qualified type, so "_http._tcp." becomes
                // "_http._tcp.local.".
                jmdns.addServiceListener(TYPE + "local.", jmdnsDiscoveryListener);
                jmdns.addServiceListener(SMART_TYPE + "local.", jmdnsSmartDiscoveryListener);
            }
        }
        // Returning true only means discovery was requested; an NSD start failure arrives later
        // through onStartDiscoveryFailed.
        return true;
    }

    @Override
    boolean stop() {
        // Each listener is removed with the same full type it was added with, before the JmDNS
        // instance is closed and released.
        if (jmdns != null) {
            if (jmdnsDiscoveryListener != null)
                jmdns.removeServiceListener(TYPE + "local.", jmdnsDiscoveryListener);

            if (jmdnsSmartDiscoveryListener != null)
                jmdns.removeServiceListener(SMART_TYPE + "local.", jmdnsSmartDiscoveryListener);

            Log.e(TAG, "bonjour find 停止bonjor成功");
            try {
                jmdns.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("bonjour find", "bonjour find 停止bonjor失败 " + e.toString());
            }
            jmdns = null;
        }

        if (mNsdManager != null) {
            //关闭设备发现
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // These null checks are what make the nulling in onStartDiscoveryFailed take
                // effect.
                if (mNsdDiscoveryListener != null)
                    mNsdManager.stopServiceDiscovery(mNsdDiscoveryListener);

                if (mSmartNsdDiscoveryListener != null)
                    mNsdManager.stopServiceDiscovery(mSmartNsdDiscoveryListener);
            }
            mNsdManager = null;

        }
        myDevDiscoveryListener = null;

        return true;
    }

    /**
     * Returns true when a resolve was requested, not when it finished; the result comes later
     * through the resolve listener. Nothing is requested after stop, because stop clears
     * mNsdManager.
     */
    public boolean resolveServices(NsdServiceInfo nsdServiceInfo) {
        Log.i(TAG, "start resolve");
        boolean resolved = false;
        if (mNsdManager != null && nsdServiceInfo != null && !TextUtils.isEmpty(nsdServiceInfo.getServiceName())
                && !TextUtils.isEmpty(nsdServiceInfo.getServiceType())) {
            //如果服务列表发现了设备，就解析服务成员
            mNsdManager.resolveService(nsdServiceInfo, getResolveListener());
            resolved = true;
        }
        return resolved;
    }

    /**
     * 解析成员服务的监听函数
     */
    private NsdManager.ResolveListener getResolveListener() {
        // A new listener is built for each resolve, since NsdManager does not accept one listener
        // for two requests at once.
        return new NsdManager.ResolveListener() {
            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "onServiceResolved serviceInfo = " + serviceInfo);
                DeviceInfo deviceInfo = parseServiceEvent(serviceInfo);
                if (deviceInfo != null && myDevDiscoveryListener != null)
                    myDevDiscoveryListener.onDeviceFound(deviceInfo);
            }

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo,
                                        int errorCode) {
                Log.d(TAG, "Resolve failed:" + errorCode + ", serviceInfo = " + serviceInfo);
            }
        };
    }

    /**
     * 设备发现监听函数
     */
    private NsdManager.DiscoveryListener getDiscoveryListener() {
        return new NsdManager.DiscoveryListener() {
            // Start time for this listener alone, set when its discovery starts; it stays 0 until
            // then.
            long startTime = 0;

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(TAG, "NSD Service discovery started……");
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                // With abandonCache set, a service found within 2000 ms of onDiscoveryStarted is
                // only logged: one found at 1500 ms is dropped, one found at 2500 ms is reported.
                Log.d(TAG, "NSD 找到新的设备！name:" + serviceInfo.getServiceName());

                //抛弃之前的数据
                if (abandonCache && (System.currentTimeMillis() - startTime) <= 2000) {
                    Log.d(TAG, "抛弃缓存数据 (" + (System.currentTimeMillis() - startTime) + "ms):" + serviceInfo.getServiceName());
                } else {
                    // A service whose parsed info has no IP is reported as found now, and again
                    // from onServiceResolved if the resolve succeeds.
                    DeviceInfo deviceInfo = parseServiceEvent(serviceInfo);
                    if (deviceInfo != null && myDevDiscoveryListener != null)
                        myDevDiscoveryListener.onDeviceFound(deviceInfo);
                    if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getIp()))
                        resolveServices(serviceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "NSD 设备已注销 name:" + serviceInfo.getServiceName() + "设备已注销！");
                // Lost services are parsed the same way and reported without resolving.
                DeviceInfo deviceInfo = parseServiceEvent(serviceInfo);
                if (deviceInfo != null && myDevDiscoveryListener != null)
                    myDevDiscoveryListener.onDeviceLost(deviceInfo);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d(TAG, "NSD Discovery stopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // Comparing by identity tells which of the two listeners built by this method
                // failed, so only that field is cleared.
                Log.d(TAG, "NSD onStartDiscoveryFailed." + errorCode);
                // 启动失败的监听已被系统注销,停止时不能再注销
                if (this == mNsdDiscoveryListener)
                    mNsdDiscoveryListener = null;
                if (this == mSmartNsdDiscoveryListener)
                    mSmartNsdDiscoveryListener = null;
                if (myDevDiscoveryListener != null)
                    myDevDiscoveryListener.onError("NSD onStartDiscoveryFailed.", errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(TAG, "NSD Discovery failed: Error code:" + errorCode);
                if (myDevDiscoveryListener != null)
                    myDevDiscoveryListener.onError("NSD onStopDiscoveryFailed.", errorCode);
            }

        };
    }

    /**
     * jmdns设备发现的监听函数
     */
    private ServiceListener getJmdnsDiscoveryListener() {
        return new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                Log.e(TAG, "bonjour find 收到消息 serviceAdded ");
                // Asks JmDNS for the full service info, waiting up to 100 ms, before the event is
                // parsed.
                jmdns.requestServiceInfo(event.getType(), event.getName(), 100);

                DeviceInfo deviceInfo = parseServiceEvent(event);

                // When the event itself carries no IP, the cached service info is fetched and
                // handed to parseServiceInfo together with the same DeviceInfo.
                if(deviceInfo!=null && TextUtils.isEmpty(deviceInfo.getIp())){
                    ServiceInfo serviceInfo = jmdns.getServiceInfo(event.getType(),event.getName());
                    Log.i(TAG, "getServiceInfo: "+serviceInfo);

                    //解析服务Service
                    parseServiceInfo(serviceInfo,deviceInfo);
                }
                if (myDevDiscoveryListener != null)
                    myDevDiscoveryListener.onDeviceFound(deviceInfo);
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                Log.e(TAG, "bonjour find 收到消息 Removed ");
                DeviceInfo deviceInfo = parseServiceEvent(event);
                if (myDevDiscoveryListener != null)
                    myDevDiscoveryListener.onDeviceLost(deviceInfo);
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                Log.e(TAG, "bonjour find 收到消息 Resolved ");
                // A resolved event is reported as found again, so a listener may see the same
                // device more than once.
                DeviceInfo deviceInfo = parseServiceEvent(event);
                if (myDevDiscoveryListener != null)
                    myDevDiscoveryListener.onDeviceFound(deviceInfo);
            }
        };
    }

    public boolean isAbandonCache() {
        return abandonCache;
    }

    /**
     * Read each time an NSD service is found, so setting it before start, as
     * OneStepWifiConfigurationManager does, covers the whole discovery.
     */
    public void setAbandonCache(boolean abandonCache) {
        this.abandonCache = abandonCache;
    }
}
