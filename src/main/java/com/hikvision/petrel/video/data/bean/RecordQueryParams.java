/*
 * Mutable holder for playback and record query state. It combines the current play time and
 * position with the time and position chosen before playback, plus the query location and a replay
 * flag. Setters store values as given, and nothing keeps times and positions in step.
 */
package com.hikvision.petrel.video.data.bean;

/**
 * 录像查询参数
 */

public class RecordQueryParams {
    private long playTime;//当前播放时间
    private int playPos;//当前播放进度
    private long selectedTime;//当前选择的时间
    private int selectedPos;//播放没有开启之前，选择的进度

    private String recordPos;//录像查询地址
    /**
     * Reads false until setReplay(true) is called; the accessors follow the isReplay()/setReplay()
     * boolean naming.
     */
    private boolean isReplay;//是否是回放
    public String getRecordPos() {
        return recordPos;
    }

    public void setRecordPos(String recordPos) {
        this.recordPos = recordPos;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public boolean isReplay() {
        return isReplay;
    }

    public void setReplay(boolean replay) {
        isReplay = replay;
    }

    @Override
    public String toString() {
        // Only recordPos is quoted in the output, so a null address prints as recordPos='null'
        // while the numbers print bare.
        return "RecordQueryParams{" +
                "playTime=" + playTime +
                ", playPos=" + playPos +
                ", selectedTime=" + selectedTime +
                ", selectedPos=" + selectedPos +
                ", recordPos='" + recordPos + '\'' +
                ", isReplay=" + isReplay +
                '}';
    }
}
