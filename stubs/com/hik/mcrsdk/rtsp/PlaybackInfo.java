// Stand-in for the media gateway RTSP client's playback description, read by
// RtspClient.generatePlaybackUrl.
package com.hik.mcrsdk.rtsp;

public class PlaybackInfo {

    String magIp;
    int magPort;
    String playbackUrl;

    public void setMagIp(String magIp) {
        this.magIp = magIp;
    }

    public void setMagPort(int magPort) {
        this.magPort = magPort;
    }

    /**
     * The record's own playback address as the record query returned it.
     */
    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }
}
