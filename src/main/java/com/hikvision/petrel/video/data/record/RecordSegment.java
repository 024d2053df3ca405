/*
 * Describes one recorded span: begin and end time strings, record type, media length, play URL and
 * a lock flag, each an optional XML child. The two Calendar fields carry no annotation, so they
 * are not filled from XML and stay null until set.
 */
package com.hikvision.petrel.video.data.record;

import java.util.Calendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RecordSegment {
    /**
     * Parsed by PlaybackControlView as a compact or an ISO time depending on the record info's NCG
     * flag; in the first segment it is the earliest seek target.
     */
    @Element(required = false)
    private String BeginTime;//录像文件起始时间
    /**
     * In the last segment of the list this is the upper bound; selections at or after it are
     * refused.
     */
    @Element(required = false)
    private String EndTime;//录像文件结束时间
    @Element(required = false)
    private int RecordType;//录像类型
    @Element(required = false)
    private long MediaDataLen;//媒体数据长度
    @Element(required = false)
    private String PlayURL;
    @Element(required = false)
    private int IsLocked;
    private Calendar startCalendar;
    private Calendar endCalendar;

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public void setStartCalendar(Calendar startCalendar) {
        this.startCalendar = startCalendar;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    public void setEndCalendar(Calendar endCalendar) {
        this.endCalendar = endCalendar;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getRecordType() {
        return RecordType;
    }

    public void setRecordType(int recordType) {
        RecordType = recordType;
    }

    public long getMediaDataLen() {
        return MediaDataLen;
    }

    public void setMediaDataLen(long mediaDataLen) {
        MediaDataLen = mediaDataLen;
    }

    public int getIsLocked() {
        return IsLocked;
    }

    public void setIsLocked(int isLocked) {
        IsLocked = isLocked;
    }

    public String getPlayURL() {
        return PlayURL;
    }

    public void setPlayURL(String playURL) {
        PlayURL = playURL;
    }
}
