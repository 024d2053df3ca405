/*
 * Tests UrlBuilder's record query XML and its RTSP playback URL for play infos that differ only in
 * cascade flag and record position. info fills fixed server, port, camera, system code and guid
 * fields, and at builds whole-hour times on 1 June 2017. The cascade flag picks between two
 * message shapes, and position 4 switches the times to epoch seconds.
 */
package com.hikvision.petrel.playlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.petrel.playlib.model.PlayInfo;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderPlaybackTest {

    private static PlayInfo info(int cascade, int pos) {
        PlayInfo p = new PlayInfo();
        p.setMagServerIp("127.0.0.1");
        p.setMagStreamPort("554");
        p.setCameraId("cam1");
        p.setGbSysCode("gb1");
        p.setCascadeFlag(cascade);
        p.setQueryRecordPos(pos);
        p.setQueryGuid("g1");
        return p;
    }

    private static Calendar at(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2017, Calendar.JUNE, 1, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void recordQueryXmlByCascadeAndPosition() {
        // Cascade 0 at position 2 sends command 13 with the camera id, guid, storage type 1, ISO
        // times and the four record types 1, 2, 4 and 16.
        String vrm = UrlBuilder.buildRecordQueryXml(info(0, 2), at(0), at(23));
        assertTrue(vrm.contains("<Command>13</Command><Params><QueryCondition><cameraindexcode>cam1</cameraindexcode>"
                + "<Guid>g1</Guid><StorageType>1</StorageType><BeginTime>2017-06-01T00:00:00.000Z</BeginTime>"
                + "<EndTime>2017-06-01T23:00:00.000Z</EndTime><RecTypes><RecType>1</RecType><RecType>2</RecType>"
                + "<RecType>4</RecType><RecType>16</RecType></RecTypes></QueryCondition></Params></MagMessage>"));
        // Position 4 (CVM) sends epoch seconds.
        Calendar begin = at(8);
        // The two times are one hour apart, so the end in seconds is begin / 1000 + 3600.
        String cvm = UrlBuilder.buildRecordQueryXml(info(0, 4), begin, at(9));
        assertTrue(cvm.contains("<StorageType>3</StorageType><BeginTime>" + begin.getTimeInMillis() / 1000
                + "</BeginTime><EndTime>" + (begin.getTimeInMillis() / 1000 + 3600) + "</EndTime>"));
        // Cascade 1 sends command 10 keyed by the system code gb1, with compact times, record
        // position 1, record type 23 and results 1 to 10.
        String ncg = UrlBuilder.buildRecordQueryXml(info(1, 1), at(0), at(23));
        assertTrue(ncg.contains("<Command>10</Command><Params><QueryCondition><CameraIndexcode>gb1</CameraIndexcode>"
                + "<BeginTime>20170601T000000Z</BeginTime><EndTime>20170601T230000Z</EndTime><RecordPos>1</RecordPos>"
                + "<RecordType>23</RecordType><FromIndex>1</FromIndex><ToIndex>10</ToIndex></QueryCondition>"));
        // A null begin time yields an empty query.
        assertEquals("", UrlBuilder.buildRecordQueryXml(info(0, 1), null, at(1)));
    }

    @Test
    public void playbackUrlByCascade() {
        assertEquals("rtsp://127.0.0.1:554/vrm/cam1?guid=g1&begin=20170601T080000Z&end=20170601T090000Z&token=T",
                UrlBuilder.buildPlaybackUrl(info(0, 1), "T", "/vrm/cam1?guid=g1", at(8), at(9)));
        // A record URL without a leading slash or a query gains "/" and "?", and an empty token is
        // still sent as token=.
        assertEquals("rtsp://127.0.0.1:554/vrm/cam1?begin=20170601T080000Z&end=20170601T090000Z&token=",
                UrlBuilder.buildPlaybackUrl(info(0, 1), "", "vrm/cam1", at(8), at(9)));
        // Cascade 1 ignores the record URL path and builds an ncg_playback address from the system
        // code, the compact times and record position 1.
        assertEquals("rtsp://127.0.0.1:554/ncg_playback://gb1:20170601T080000Z:20170601T090000Z:1?filename=(null)"
                + "&recordPos=0&recordType=23&token=T", UrlBuilder.buildPlaybackUrl(info(1, 1), "T", null, at(8), at(9)));
        // No record URL from the query gives an empty URL; no play info gives none.
        assertEquals("", UrlBuilder.buildPlaybackUrl(info(0, 1), "T", "", at(8), at(9)));
        assertNull(UrlBuilder.buildPlaybackUrl(null, "T", "u", at(8), at(9)));
    }
}
