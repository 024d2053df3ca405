// Stand-in for the media gateway RTSP client's callback interface, as RtspClient calls it.
package com.hik.mcrsdk.rtsp;

public interface RtspClientCallback {

    /**
     * Stream data of an engine. dataType 1 is the stream header, sent once first; 2 is media data.
     * timestamp is the stream time in milliseconds since the start of the stream (or of the played
     * span), and frameId counts the data blocks from 0.
     */
    void onDataCallBack(int engineId, int dataType, byte[] data, int length, int frameInfo, int timestamp,
                        int frameId);

    /**
     * Engine messages. 256 means a playback by time has played its whole span.
     */
    void onMessageCallBack(int engineId, int msgType, int param1, int param2, int param3);
}
