// Stand-in for the vendor's native audio engine's parameter holder: the sample rate AudioRecoder
// reads.
package com.hikvision.audio;

public class AudioCodecParam {

    /**
     * Sample rate in Hz.
     */
    public int nSampleRate;
}
