package com.hikvision.petrel.playlib.model;

/**
 * Public-field holder with the same fields as TalkCallInfo.
 */
public class TalkTarget {
    public int serverPort;

    public String serverIp;

    public int channelNum;

    public String userId;

    public String toUserId;
}
