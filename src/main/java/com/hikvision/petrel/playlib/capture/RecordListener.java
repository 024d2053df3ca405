/*
 * Callback pair a recorder client implements to learn when recording starts and when it stops.
 */
package com.hikvision.petrel.playlib.capture;

public interface RecordListener {
    public void onRecordStart();

    public void onRecordStop();
}
