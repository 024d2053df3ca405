/*
 * Maps an XML element with optional PushServerAddr and PushServerPort children through Simple XML,
 * so a missing child leaves the address null or the port 0. Setters also allow building one in
 * code, and toString prints both fields.
 */
package com.hikvision.petrel_main.data.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PushServer {
    @Element(required = false)
    private String PushServerAddr;// 报警服务器地址
    @Element(required = false)
    private int PushServerPort;// 报警服务器端口

    public String getPushServerAddr() {
        return PushServerAddr;
    }

    public void setPushServerAddr(String pushServerAddr) {
        PushServerAddr = pushServerAddr;
    }

    public int getPushServerPort() {
        return PushServerPort;
    }

    public void setPushServerPort(int pushServerPort) {
        PushServerPort = pushServerPort;
    }

    @Override
    public String toString() {
        return "PushServer [PushServerAddr=" + PushServerAddr
                + ", PushServerPort=" + PushServerPort + "]";
    }

}
