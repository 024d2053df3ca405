// Stand-in for the vendor's native audio engine's callback interfaces, as AudioRecoder calls them.
package com.hikvision.audio;

public interface AudioEngineCallBack {

    /**
     * Encoded audio: the buffer is reused after the call returns.
     */
    interface RecordDataCallBack {
        void onRecordDataCallBack(byte[] data, int length);
    }

    /**
     * Captured 16-bit PCM before encoding.
     */
    interface CaptureDataCallBack {
        void onCaptureDataCallBack(byte[] data, int length);
    }
}
