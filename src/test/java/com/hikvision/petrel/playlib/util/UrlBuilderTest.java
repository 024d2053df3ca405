/*
 * Tests UrlBuilder's live-view RTSP URL and PTZ control XML. info fixes the server, camera, system
 * code, net zone 7, authority 3 and session S, and turns redirect on or off through setEnabled.
 * Cascade 0 addresses the camera id, while cascade 1 addresses the system code with different
 * commands.
 */
package com.hikvision.petrel.playlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hikvision.petrel.playlib.model.PlayInfo;
import com.hikvision.petrel.playlib.model.StreamType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    private static PlayInfo info(int cascade, boolean redirect) {
        PlayInfo p = new PlayInfo();
        p.setMagServerIp("127.0.0.1");
        p.setMagStreamPort("554");
        p.setCameraId("cam1");
        p.setGbSysCode("gb1");
        p.setCascadeFlag(cascade);
        p.setNetZoneId(7);
        p.setUserAuthority(3);
        p.setSessionId("S");
        p.setEnabled(redirect);
        return p;
    }

    @Test
    public void realPlayUrlByCascadeRedirectAndStream() {
        // The LD stream maps to SUB with transcode=1. With redirect on, pnid carries net zone 7
        // and redirect=1, and authority 3 becomes auth=3.
        assertEquals("rtsp://127.0.0.1:554/realplay://cam1:SUB:TCP?cnid=0&pnid=7&token=T&auth=3&redirect=1&"
                        + "transcode=1&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2",
                UrlBuilder.buildRealPlayUrl(info(0, true), StreamType.STREAM_LD, "T"));
        // Redirect off sends pnid -1; a non-zero stream asks for no transcoding.
        assertEquals("rtsp://127.0.0.1:554/realplay://cam1:MAIN:TCP?cnid=0&pnid=-1&token=&auth=3&redirect=0&"
                        + "transcode=0&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2",
                UrlBuilder.buildRealPlayUrl(info(0, false), StreamType.STREAM_HD, ""));
        assertEquals("rtsp://127.0.0.1:554/ncg://gb1:SUB?token=T&auth=3&redirect=0&"
                        + "transcode=0&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2",
                UrlBuilder.buildRealPlayUrl(info(1, false), StreamType.STREAM_SD, "T"));
        // No stream type falls back to the fluent one; no play info gives no URL.
        assertTrue(UrlBuilder.buildRealPlayUrl(info(0, true), null, "").contains("cam1:SUB:TCP"));
        // With a null play info the URL is "", not null.
        assertEquals("", UrlBuilder.buildRealPlayUrl(null, StreamType.STREAM_SD, ""));
    }

    @Test
    public void ptzXmlCarriesCommandActionAndPreset() {
        // The arguments after info map to IAction, IPtzCommand and ISpeed. Cascade 0 sends command
        // 1 with the session id and an empty IIndex.
        String move = UrlBuilder.buildPtzMoveXml(info(0, true), 1, 21, 4);
        assertTrue(move.contains("<Command>1</Command>"));
        assertTrue(move.contains("<SessionId>S</SessionId><SzCamIndexCode>cam1</SzCamIndexCode>"
                + "<IPtzCommand>21</IPtzCommand><IAction>1</IAction><IIndex></IIndex><ISpeed>4</ISpeed>"));
        // Cascade 1 sends command 17 on the system code and adds IPriority from the user
        // authority, 3.
        String ncgMove = UrlBuilder.buildPtzMoveXml(info(1, true), 0, 24, 4);
        assertTrue(ncgMove.contains("<Command>17</Command>"));
        assertTrue(ncgMove.contains("<SzCamIndexCode>gb1</SzCamIndexCode><IPtzCommand>24</IPtzCommand>"
                + "<IAction>0</IAction><ISpeed>4</ISpeed><IPriority>3</IPriority>"));

        // The preset arguments map to IPtzCommand and IIndex, and IAction is left empty.
        String preset = UrlBuilder.buildPtzPresetXml(info(0, true), 39, 12);
        assertTrue(preset.contains("<IPtzCommand>39</IPtzCommand><IAction></IAction><IIndex>12</IIndex>"));
        // Cascade 1 carries the preset number in IPresetIndex instead of IIndex.
        String ncgPreset = UrlBuilder.buildPtzPresetXml(info(1, true), 8, 256);
        assertTrue(ncgPreset.contains("<Command>17</Command>"));
        assertTrue(ncgPreset.contains("<IPresetIndex>256</IPresetIndex>"));
        assertTrue(preset.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MagMessage><Version>0.1</Version>"));
        // A null play info yields an empty message.
        assertEquals("", UrlBuilder.buildPtzMoveXml(null, 0, 21, 4));
    }
}
