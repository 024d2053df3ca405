/*
 * Carries the result of a record query: counts, a play URL, a query id, an error code and the
 * RecordSegment list that PlaybackControlView draws on its time bar and uses to bound seeks. Each
 * mapped child is optional; ints default to 0, strings and the list to null.
 */
package com.hikvision.petrel.video.data.record;

import java.util.LinkedList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class RecordInfo {
    /**
     * Has no XML annotation, so parsing leaves it false; it is set through setNcgDevice and picks
     * the time format PlaybackControlView reads the segment strings with.
     */
    private boolean isNcgDevice = false;//是否为NCG设备

    public boolean isNcgDevice() {
        return isNcgDevice;
    }

    public void setNcgDevice(boolean ncgDevice) {
        isNcgDevice = ncgDevice;
    }

    @Element(required = false)
    private int QueryType;
    @Element(required = false)
    private int bRecvAll;
    @Element(required = false)
    private int SegmentCount;
    @Element(required = false)
    private String SegmentListPlayUrl;
    /**
     * Null when the element is missing; PlaybackControlView treats null and empty alike as no
     * segments and takes the first and last entries as range ends, so order matters.
     */
    @ElementList(required = false)
    private LinkedList<RecordSegment> SegmentList;
    @Element(required = false)
    private String queryuuid;
    @Element(required = false)
    private String ErrorCode;

    public int getQueryType() {
        return QueryType;
    }

    public void setQueryType(int queryType) {
        QueryType = queryType;
    }

    public int getbRecvAll() {
        return bRecvAll;
    }

    public void setbRecvAll(int bRecvAll) {
        this.bRecvAll = bRecvAll;
    }

    public int getSegmentCount() {
        return SegmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        SegmentCount = segmentCount;
    }

    public String getSegmentListPlayUrl() {
        return SegmentListPlayUrl;
    }

    public void setSegmentListPlayUrl(String segmentListPlayUrl) {
        SegmentListPlayUrl = segmentListPlayUrl;
    }

    public LinkedList<RecordSegment> getSegmentList() {
        return SegmentList;
    }

    public void setSegmentList(LinkedList<RecordSegment> segmentList) {
        SegmentList = segmentList;
    }

    public String getQueryuuid() {
        return queryuuid;
    }

    public void setQueryuuid(String queryuuid) {
        this.queryuuid = queryuuid;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }
}
