// Stand-in for the vendor's HCNetSDK device SDK: the parameters of a preview.
package com.hikvision.netsdk;

public class NET_DVR_PREVIEWINFO {
    /** Channel to preview. */
    public int lChannel;
    /** 0 main stream, 1 sub stream. */
    public int dwStreamType;
    /** 0 for a preview call that does not block. */
    public int bBlocked;
}
