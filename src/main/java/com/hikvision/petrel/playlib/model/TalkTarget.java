package com.hikvision.petrel.playlib.model;

/**
 * Device address, login and camera channel for a direct-connect preview.
 */
public class TalkTarget {
    public int channel;

    public String serverIp;

    public int port;

    public String userName;

    public String password;
}
