/*
 * Lists three stream qualities, each pairing a MAIN or SUB value, the numeric streamType and a
 * display label; SD and LD share SUB and differ only in streamType.
 */
package com.hikvision.petrel.playlib.model;

public enum StreamType {

    STREAM_HD("MAIN", 2, "高清"), STREAM_SD("SUB", 1, "标清"), STREAM_LD("SUB", 0, "流畅");

    public String value;

    /**
     * 取流的streamType
     * 0 代表流畅、1 代表标清、2 代表高清
     */
    public int streamType;

    /**
     * 显示的名称
     */
    public String nameDesc;

    StreamType(String value, int streamType, String nameDesc) {
        this.value = value;
        this.streamType = streamType;
        this.nameDesc = nameDesc;
    }
}
