/*
 * Maps an XML element to four fields through Simple XML; each @Element is optional and takes its
 * element name from the field, so a missing MAGAddr child leaves the address null and a missing
 * port leaves 0. With only getters, values arrive by deserialization, and toString prints all four
 * for logging.
 */
package com.hikvision.petrel_main.data.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class MagServer {
    @Element(required=false)
    private String MAGAddr; // MAG 的IP 地址
    @Element(required=false)
    private int MAGStreamSerPort; // 流服务端口
    @Element(required=false)
    private int MAGHttpSerPort; // http端口

    @Element(required=false)
    private int MAGTalkSerPort;
    public String getMAGAddr() {
        return MAGAddr;
    }
    public int getMAGStreamSerPort() {
        return MAGStreamSerPort;
    }
    public int getMAGHttpSerPort() {
        return MAGHttpSerPort;
    }

    public int getMAGTalkSerPort() {
        return MAGTalkSerPort;
    }

    @Override
    public String toString() {
        return "MAGServer [MAGAddr=" + MAGAddr + ", MAGStreamSerPort="
                + MAGStreamSerPort + ", MAGHttpSerPort=" + MAGHttpSerPort
                + ", MAGTalkPort=" + MAGTalkSerPort +"]";
    }
}
