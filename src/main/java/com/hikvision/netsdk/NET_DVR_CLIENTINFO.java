/*
 * Holds the preview-link settings callers fill directly: channel, link-mode bits, target Surface
 * and multicast group address.
 */
package com.hikvision.netsdk;

import android.view.Surface;

public class NET_DVR_CLIENTINFO
{
    public int lChannel;            //通道号
    public int lLinkMode;      // 最高位(31)为0表示主码流，为1表示子码流
                            // 0－30位：0：TCP方式,1：UDP方式,2：多播方式,3 - RTP方式，4-RTP/RTSP,5-RSTP/HTTP
    Surface hPlayWnd;            //窗口句柄，从回调取流不显示把这里设置为null
    public String sMultiCastIP;     //多播组地址
}
