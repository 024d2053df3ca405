/*
 * Combines the native UDP sender and Bonjour discovery into one manager for one-step Wi-Fi setup.
 * startConfig sends the network name and key to a fixed port on a background thread, and
 * stopConfig halts the send through UdpClient.stop. The stop flag tracks whether a send is
 * running. The Bonjour methods keep at most one BonjorManage, replacing any earlier one, to find
 * devices once they join the network.
 */
package com.hikvision.wifi.configuration;

import android.content.Context;
import android.util.Log;

import com.hikvision.wifi.UdpClient.UdpClient;

/**
 * 一键配置  管理类
 */
public class OneStepWifiConfigurationManager {

    private static final String TAG = "OneStepWifiConfigurationManager";

    private BonjorManage bonjorManage;
    private Context context = null;
    private String maskIpAddress = null;
    private UdpClient udpClient = null;
    /**
     * True while no send is active; startConfig clears it and stopConfig sets it.
     */
    private boolean stop = true;

    public OneStepWifiConfigurationManager(Context context, String maskIpAddress) {
        this.context = context;
        this.maskIpAddress = maskIpAddress;
    }

    public static final int HAS_SENDING = 1; 	//已经在发送配置包
    public static final int START_SUCESS = 2; //配置包发送成功
    public static final int PARAM_ERROR = 3; //参数错误

    /**
     * 一键配置接口
     *
     * @param ssidStr Wifi名称
     * @param keyStr  Wifi密码
     * @return 2：开始发送   3：参数无效，发送失败
     */
    public int startConfig(final String ssidStr, final String keyStr,final int seprator, final int frequency, final int packInterval, final int time1,
                                 final int time2, final int time3, final int time4, final int waitTime1, final int waitTime2, final int waitTime3, final int waitTime4) {

        // A send already in progress is stopped before a new one begins.
        if (stop == false) {
            stopConfig();
        }

        // 输入参数检查
        Log.d(TAG, "startSendConfigData : ssidStr:" + ssidStr);
        if (ssidStr == null || ssidStr.length() <= 0) {
            return PARAM_ERROR;
        }

        if (udpClient == null) {
            udpClient = UdpClient.getInstance();
        }

        // 密码为空时使用ssid
        final String key;
        if (keyStr == null || keyStr.isEmpty()) {
            key = new String(ssidStr);
        } else {
            key = keyStr;
        }


        stop = false;
        // The native call runs on its own thread and its return value is discarded, so
        // START_SUCESS only means sending was started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Arguments map by position: seprator goes to cycle, frequency to frqu and
                // packInterval to ms. time1 to time4 go to typeT through waitT, and the four wait
                // times go to regT, ipHead, ipTail and ipCycle. The target port is fixed at 15000.
                udpClient.config(maskIpAddress, 15000, ssidStr, key, seprator, frequency, packInterval, time1, time2, time3, time4, waitTime1, waitTime2, waitTime3, waitTime4);
            }
        }).start();

        return START_SUCESS;
    }

	public int startConfig(final String ssidStr, final String keyStr ){

		// Default timing for the full overload: seprator 5, frequency 200, packInterval 0, times
		// 10, 20, 10, 20, and wait times 200, 1000, 200, 1000.
		return startConfig(ssidStr,keyStr, 5, 200, 0,
				 10, 20, 10, 20,
				200, 1000, 200, 1000);
	}

    /**
     * 一键配置停止发送
     */
    synchronized public void stopConfig() {
        Log.d(TAG, "stopSendConfigData");
        if (stop == false) {
            stop = true;
            if (udpClient != null) {
                udpClient.stop();
            }
        }
    }
	
	/**
	 * 启动bonjour 搜索发现摄像机
	 * 可以直接发起，中间不需要stopBonjour()
	 */
	public void startBonjour(DeviceDiscoveryListener deviceDiscoveryListener){
		// This variant drops NSD results seen in the first 2000 ms of discovery; startSmartBonjour
		// keeps them.
		startBonjor(deviceDiscoveryListener, true);
	}
	/**
	 * 启动bonjour 搜索发现摄像机
	 */
	public void startSmartBonjour(DeviceDiscoveryListener deviceDiscoveryListener){

		startBonjor(deviceDiscoveryListener, false);
	}

	/**
	 *停止搜索发现摄像机
	 */
	public void stopSmartBonjour() {
		stopBonjour();
	}

    public void stopBonjour() {
        if (bonjorManage != null) {
            bonjorManage.stop();
            bonjorManage = null;
        }
    }

	/**
	 * bonjor服务启动。扫描设备
	 */
	private void startBonjor(DeviceDiscoveryListener deviceDiscoveryListener, boolean abandonCache) {
		// Stopping first releases any earlier manager and its listeners before a new one replaces
		// it.
		stopBonjour();
		bonjorManage = new BonjorManage(context, deviceDiscoveryListener);
		bonjorManage.setAbandonCache(abandonCache);
		bonjorManage.start();
	}

}
