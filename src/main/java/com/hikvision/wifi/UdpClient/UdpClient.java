/*
 * Loads the native UdpClient library once and exposes its Wi-Fi configuration send and stop calls
 * through a lazily created, synchronized singleton.
 */
package com.hikvision.wifi.UdpClient;

import android.text.TextUtils;

public class UdpClient {

	/**
	 * 实例化UdpClient
	 */
	private static UdpClient instance = null;
	public synchronized static UdpClient getInstance() {
		if (instance == null) {
			instance = new UdpClient();
		}
		return instance;
	}

	// 路径设置
	private static String libraryPath = null;
	/**
	 * Must be called before the first getInstance, because the library is loaded only in the
	 * constructor. The path is joined directly to the file name, so "/data/lib/" gives
	 * "/data/lib/libUdpClient.so".
	 */
	public static void setLibraryPath(String path){
		libraryPath = path;
	}

	// 未设置路径时按库名加载,否则从指定路径加载libUdpClient.so
	private UdpClient() {
		if(TextUtils.isEmpty(libraryPath)){
			try {
				// Load errors are only printed, so a failed load surfaces later as an
				// UnsatisfiedLinkError from config or stop.
				System.loadLibrary("UdpClient");
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}else{
			try {
				System.load(libraryPath+"libUdpClient.so");
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 *	一键配置操作,发送Wifi配置数据
	 */
	public native int config(String maskIp,int maskPort,String ssid,String key,int cycle,int frqu, int ms, int typeT, int lengthT, int encodeT, int waitT, int regT, int ipHead, int ipTail, int ipCycle) ;
	public native int stop();

}
