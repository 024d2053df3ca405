/*
 * Tests the private reply parser of VideoApiImpl by reflection, plus how CameraConverter pairs a
 * camera's record positions with its GUIDs. Each case builds a gateway reply from string fragments
 * and passes it to the parser with a PlayInfo carrying the cascade flag. It then checks both the
 * boolean result and the RecordInfo caught by the callback. The shared field found is cleared
 * before every call, so a null after a false result shows the callback was never reached for that
 * reply.
 */
package com.hikvision.petrel.video.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.petrel.playlib.model.PlayInfo;
import com.hikvision.petrel.video.data.VideoApi;
import com.hikvision.petrel.video.data.bean.CameraInfo;
import com.hikvision.petrel.video.data.record.RecordInfo;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * parseRecordResult on gateway replies: the Params block is cut out whole and read as a VRM
 * RecordBody (cascade flag 0) or as NCG messages (any other flag); the query a camera's record
 * positions and GUIDs give.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoApiImplRecordTest {

    /**
     * XML prolog and MagMessage opening with Command 13, shared by every reply; each case appends
     * its own Params block (or none) and the closing tag.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MagMessage><Command>13</Command>";

    /**
     * Last RecordInfo the callback delivered; parse resets it to null before each call, so
     * assertNull proves that reply reached no callback.
     */
    private RecordInfo found;

    /**
     * parseRecordResult is private, so it is looked up and opened by reflection. The Boolean that
     * invoke returns is unboxed as the parse result. onMessage codes are ignored.
     */
    private boolean parse(String reply, int cascadeFlag) throws Exception {
        PlayInfo playInfo = new PlayInfo();
        playInfo.setCascadeFlag(cascadeFlag);
        Method method = VideoApiImpl.class.getDeclaredMethod("parseRecordResult",
                String.class, PlayInfo.class, VideoApi.RecordCallback.class);
        method.setAccessible(true);
        // Cleared before invoking so a RecordInfo from an earlier call cannot pass a later check.
        found = null;
        return (Boolean) method.invoke(new VideoApiImpl(), reply, playInfo, new VideoApi.RecordCallback() {
            @Override
            public void onRecordsFound(RecordInfo recordInfo) {
                found = recordInfo;
            }

            @Override
            public void onMessage(int res) {
            }
        });
    }

    /**
     * VRM reply whose BComplete is the given flag. SegmentCount is always 2, yet the empty-list
     * case still expects an empty list, so the test ties the result to the RecordSegment elements
     * actually present.
     */
    private static String vrm(int complete, String segments) {
        return HEAD + "<Params><BComplete>" + complete + "</BComplete><QueryResult><QueryType>0</QueryType>"
                + "<bRecvAll>1</bRecvAll><SegmentCount>2</SegmentCount>"
                + "<SegmentListPlayUrl>vrm://cam1/record?guid=g1</SegmentListPlayUrl>"
                + "<SegmentList>" + segments + "</SegmentList></QueryResult></Params></MagMessage>";
    }

    /**
     * One VRM segment with ISO-form times and fixed record type 1.
     */
    private static String segment(String begin, String end) {
        return "<RecordSegment><BeginTime>" + begin + "</BeginTime><EndTime>" + end + "</EndTime>"
                + "<RecordType>1</RecordType><MediaDataLen>1024</MediaDataLen><PlayURL>u</PlayURL>"
                + "<IsLocked>0</IsLocked></RecordSegment>";
    }

    /**
     * One NCG Message with compact-form times and record type 2, the type ncgReplies checks on the
     * second item.
     */
    private static String ncgMessage(String begin, String end) {
        return "<Message><Pack><File><FileInfolist><Item><Name>f</Name><BeginTime>" + begin + "</BeginTime><EndTime>"
                + end + "</EndTime><RecordType>2</RecordType></Item></FileInfolist></File></Pack></Message>";
    }

    @Test
    public void vrmReplies() throws Exception {
        // Two segments with BComplete 1 and flag 0: true, with both segments kept in order (the
        // second begins at 10:00).
        assertTrue(parse(vrm(1, segment("2017-06-01T08:00:00.000Z", "2017-06-01T09:00:00.000Z")
                + segment("2017-06-01T10:00:00.000Z", "2017-06-01T11:00:00.000Z")), 0));
        assertEquals("vrm://cam1/record?guid=g1", found.getSegmentListPlayUrl());
        assertEquals(2, found.getSegmentList().size());
        assertEquals("2017-06-01T10:00:00.000Z", found.getSegmentList().get(1).getBeginTime());
        assertFalse(found.isNcgDevice());

        // Incomplete, and no Params block at all: no records.
        assertFalse(parse(vrm(0, segment("2017-06-01T08:00:00.000Z", "2017-06-01T09:00:00.000Z")), 0));
        assertNull(found);
        assertFalse(parse(HEAD + "</MagMessage>", 0));
        // Complete with an empty list: the empty result goes to the caller, which shows "no record".
        assertTrue(parse(vrm(1, ""), 0));
        assertTrue(found.getSegmentList().isEmpty());
    }

    @Test
    public void ncgReplies() throws Exception {
        // The NCG Message blocks sit directly inside Params with no QueryResult wrapper, and
        // cascade flag 1 selects the NCG reading.
        assertTrue(parse(HEAD + "<Params><BComplete>1</BComplete>" + ncgMessage("20170601T080000Z", "20170601T090000Z")
                + ncgMessage("20170601T100000Z", "20170601T110000Z") + "</Params></MagMessage>", 1));
        assertTrue(found.isNcgDevice());
        assertEquals(2, found.getSegmentList().size());
        assertEquals("20170601T100000Z", found.getSegmentList().get(1).getBeginTime());
        assertEquals(2, found.getSegmentList().get(1).getRecordType());

        // BComplete 0 gives false even with a Message present.
        assertFalse(parse(HEAD + "<Params><BComplete>0</BComplete>" + ncgMessage("20170601T080000Z", "20170601T090000Z")
                + "</Params></MagMessage>", 1));
        // Complete with no Message gives false and no callback, unlike the VRM case, where a
        // complete empty list still returns true.
        assertFalse(parse(HEAD + "<Params><BComplete>1</BComplete></Params></MagMessage>", 1));
        assertNull(found);
    }

    @Test
    public void guidsPairWithTheRecordPositionsThereAre() {
        CameraInfo camera = new CameraInfo();
        // Trailing comma: the test expects two positions, 3 and 5, so only the first two GUIDs
        // pair with them. The first position and GUID (3, g1) become the query pair, and the array
        // holds 2 entries.
        camera.setRecordPos("3,5,");
        camera.setGuid("g1,g2,g3");
        PlayInfo playInfo = CameraConverter.convert(camera);
        assertEquals(3, playInfo.getQueryRecordPos());
        assertEquals("g1", playInfo.getQueryGuid());
        assertEquals(2, playInfo.getGuidArray().size());
    }
}
