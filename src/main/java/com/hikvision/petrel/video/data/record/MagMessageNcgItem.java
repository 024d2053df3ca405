/*
 * Describes one recording file from the innermost Item element of a Message: its name, begin and
 * end time strings and record type. Each child is optional, so a missing string stays null and a
 * missing RecordType stays 0.
 */
package com.hikvision.petrel.video.data.record;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class MagMessageNcgItem {

    @Element(required = false)
    private String Name;//文件名称
    @Element(required = false)
    private String BeginTime;//录像文件起始时间
    @Element(required = false)
    private String EndTime;//录像文件结束时间
    /**
     * Being a primitive int, it cannot show absence: 0 comes back both when the element is missing
     * and when it holds 0.
     */
    @Element(required = false)
    private int RecordType;//录像类型

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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

}
