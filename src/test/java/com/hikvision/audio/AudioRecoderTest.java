/*
 * Runs AudioRecoder against Robolectric's shadow audio source and checks two things. One
 * notification period's PCM must reach the capture callback unchanged and the record callback as
 * encoded blocks. After stopRecord nothing more must be delivered, and closeRecord must release
 * the recorder. period() stands in for the native side, so the test decides exactly when data is
 * read.
 */
package com.hikvision.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AudioRecoderTest {

    /** What AudioRecord's native side does once per notification period. */
    private static void period(AudioRecord record) {
        // Calls AudioRecord's static native hook by reflection, passing a weak reference to the
        // recorder the way native code does; the remaining ints and object are that event's
        // arguments.
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<AudioRecord>(record)),
                ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        // The hook only posts a message, so the main looper must be idled before the recorder's
        // listener runs and the callbacks fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordEncodes320ByteBlocksAndHandsOnPcmUntilClosed() {
        // 640 bytes are exactly two 320-byte blocks, and the i * 7 pattern makes the two blocks
        // differ.
        final byte[] pcm = new byte[640];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i * 7);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Returns at most the 640 prepared bytes, however large the requested read is.
                int n = Math.min(sizeInBytes, pcm.length);
                System.arraycopy(pcm, 0, audioData, offsetInBytes, n);
                return n;
            }
        });
        final List<byte[]> encoded = new CopyOnWriteArrayList<byte[]>();
        final List<byte[]> captured = new CopyOnWriteArrayList<byte[]>();
        AudioRecoder recoder = new AudioRecoder(new AudioCodec());
        recoder.setAudioDataCallBack(new AudioEngineCallBack.RecordDataCallBack() {
            @Override
            public void onRecordDataCallBack(byte[] data, int length) {
                // Keeps only the first length bytes, copied so the check still holds if the
                // recorder later reuses its buffer.
                encoded.add(Arrays.copyOf(data, length));
            }
        });
        // A second overload for the other callback type; both callbacks stay registered, and the
        // test expects both to fire.
        recoder.setAudioDataCallBack(new AudioEngineCallBack.CaptureDataCallBack() {
            @Override
            public void onCaptureDataCallBack(byte[] data, int length) {
                captured.add(Arrays.copyOf(data, length));
            }
        });

        assertEquals(0, recoder.startRecord(6));
        AudioRecord record = ReflectionHelpers.getField(recoder, "mAudioRecorder");
        period(record);

        assertEquals(1, captured.size());
        assertArrayEquals(pcm, captured.get(0));
        // A separate codec opened with the same parameter as startRecord serves as the reference
        // encoder. Each 320-byte PCM block encodes into 160 bytes, so the 640 bytes give block 0
        // (bytes 0-319) and block 1 (bytes 320-639).
        AudioCodec codec = new AudioCodec();
        codec.openAudioEncoder(6);
        assertEquals(2, encoded.size());
        for (int block = 0; block < 2; block++) {
            byte[] expected = new byte[160];
            codec.encodeAudioData(Arrays.copyOfRange(pcm, block * 320, block * 320 + 320), 320, expected);
            assertArrayEquals(expected, encoded.get(block));
        }

        assertEquals(0, recoder.stopRecord());
        // A period after stopRecord must deliver nothing, so the capture count stays at 1.
        period(record);
        assertEquals(1, captured.size());
        assertEquals(0, recoder.closeRecord());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
    }
}
