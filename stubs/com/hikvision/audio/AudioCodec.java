// Stand-in for the vendor's native audio engine's codec. It encodes little-endian 16-bit PCM with
// G.711 (ITU-T): format FORMAT_ALAW selects A-law and every other format µ-law. One output byte per
// input sample. Errors follow AudioRecoder's codes: offsets from Integer.MIN_VALUE.
package com.hikvision.audio;

public class AudioCodec {

    private static final int FORMAT_ALAW = 1;

    /**
     * Integer.MIN_VALUE + 2: the encoder is not open.
     */
    private static final int ERROR_NOT_OPEN = -2147483646;
    /**
     * Integer.MIN_VALUE + 3: a bad argument.
     */
    private static final int ERROR_PARAM = -2147483645;

    /**
     * Segment end values for A-law (13-bit magnitude) and µ-law (14-bit magnitude).
     */
    private static final int[] SEG_ALAW_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};
    private static final int[] SEG_ULAW_END = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};
    private static final int ULAW_BIAS = 0x84 >> 2;
    private static final int ULAW_CLIP = 8159;

    private boolean encoderOpen = false;
    private boolean alaw = false;

    /**
     * Opens the encoder for the format: 0 on success, ERROR_PARAM for a negative format.
     */
    public synchronized int openAudioEncoder(int format) {
        if (format < 0) {
            return ERROR_PARAM;
        }
        alaw = format == FORMAT_ALAW;
        encoderOpen = true;
        return 0;
    }

    /**
     * Encodes len bytes (len / 2 samples) of PCM from in into out and returns the number of bytes
     * written, or a negative error code.
     */
    public synchronized int encodeAudioData(byte[] in, int len, byte[] out) {
        if (!encoderOpen) {
            return ERROR_NOT_OPEN;
        }
        int samples = len / 2;
        if (in == null || out == null || len < 0 || len > in.length || samples > out.length) {
            return ERROR_PARAM;
        }
        for (int i = 0; i < samples; i++) {
            int pcm = (short) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8));
            out[i] = alaw ? linearToAlaw(pcm) : linearToUlaw(pcm);
        }
        return samples;
    }

    private static int segment(int value, int[] ends) {
        for (int i = 0; i < ends.length; i++) {
            if (value <= ends[i]) {
                return i;
            }
        }
        return ends.length;
    }

    private static byte linearToAlaw(int pcm) {
        int value = pcm >> 3;
        int mask;
        if (value >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            value = -value - 1;
        }
        int seg = segment(value, SEG_ALAW_END);
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        if (seg < 2) {
            aval |= (value >> 1) & 0x0F;
        } else {
            aval |= (value >> seg) & 0x0F;
        }
        return (byte) (aval ^ mask);
    }

    private static byte linearToUlaw(int pcm) {
        int value = pcm >> 2;
        int mask;
        if (value < 0) {
            value = -value;
            mask = 0x7F;
        } else {
            mask = 0xFF;
        }
        if (value > ULAW_CLIP) {
            value = ULAW_CLIP;
        }
        value += ULAW_BIAS;
        int seg = segment(value, SEG_ULAW_END);
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int uval = (seg << 4) | ((value >> (seg + 1)) & 0x0F);
        return (byte) (uval ^ mask);
    }
}
