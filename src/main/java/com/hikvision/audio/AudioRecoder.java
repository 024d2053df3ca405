/*
 * Captures mono 16-bit PCM audio through AudioRecord, passes it to the supplied AudioCodec in
 * 320-byte blocks, and hands each encoded result to a record-data callback, with the raw block
 * optionally going to a capture callback. A three-value state field drives the lifecycle.
 * startRecord from RELEASE builds the recorder, opens the encoder and moves to START. stopRecord
 * pauses to STOP, startRecord from STOP only restarts the existing recorder, and closeRecord
 * releases everything back to RELEASE. No reading thread is used: the recorder's periodic position
 * notification calls onPeriodicNotification, which reads and encodes one buffer each time.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Registers itself as the recorder's position listener in startRecord; only the periodic callback
 * does any work.
 */
class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener
{
    private final String      TAG                     = "AudioRecoder";

    private final int         CHANNEL_CONFIG          = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int         AUDIO_FORMAT            = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Lifecycle values held in mRecordState; a new instance starts in the released state.
     */
    private final int         RECORD_STATUS_START     = 0;
    private final int         RECORD_STATUS_STOP      = 1;
    private final int         RECORD_STATUS_RELEASE   = 2;

    private AudioEngineCallBack.RecordDataCallBack mDataCallBack            = null;
    private AudioEngineCallBack.CaptureDataCallBack mCapDataCallBack         = null;

    private byte[]            mAudioBuffer            = null;
    private byte[]            mEncOutBuffer           = null;

    private int               mMic                    = MediaRecorder.AudioSource.MIC;
    private int               mSampleRateInHz         = 8000;
    /**
     * At the 8000 Hz default this is 320 frames, or 40 ms and 640 bytes of 16-bit audio;
     * initAudioFormat replaces all three sizes before any recorder is built.
     */
    private int               mPeriodInFrames         = (mSampleRateInHz / 25) * 1;
    private int               mBuffLen                = mPeriodInFrames * 2;
    private int               mEncOutBufferSize       = mPeriodInFrames * 2;

    private int               mRecordState            = RECORD_STATUS_RELEASE;

    private AudioCodec        mAudioCodec             = null;

    private AudioRecord mAudioRecorder = null;


    public  AudioRecoder(AudioCodec codec)
    {
        mAudioCodec = codec;
    }


    public void setAudioPlayParam(AudioCodecParam param)
    {
        // Read only when startRecord builds a recorder from the released state, so a recorder that
        // already exists keeps its rate.
        mSampleRateInHz = param.nSampleRate;
    }


    int setMicroPhone(int micSource)
    {
        int ret = Integer.MIN_VALUE;

       // The source is used only when a recorder is built, so changes are refused while one exists
       // (START or STOP).
       if(mRecordState != RECORD_STATUS_RELEASE)
        {
            ret = -2147483628;//调用顺序不对
        }
       else
       {
           ret = 0;
           switch (micSource)
           {
               case 0:  mMic = MediaRecorder.AudioSource.DEFAULT;        break;
               case 1:  mMic = MediaRecorder.AudioSource.MIC;            break;
               case 2:  mMic = MediaRecorder.AudioSource.CAMCORDER;      break;
               // Any other value leaves mMic unchanged and returns the parameter error.
               default: ret = -2147483645;//参数不对
           }
       }

       return ret;
    }


    public int startRecord(int iAudioFormat)
    {
        int ret = Integer.MIN_VALUE;

        if(mRecordState == RECORD_STATUS_START)
        {
            ret = -2147483628;//调用顺序不对
        }
        else
        {
            do
            {
                try
                {
                    // From STOP the existing recorder, buffers and encoder are reused, and only
                    // startRecording runs.
                    if (mRecordState == RECORD_STATUS_RELEASE)
                    {
                        initAudioFormat(iAudioFormat);

                        // This sizes the recorder's internal buffer only; the read buffer length
                        // comes from initAudioFormat.
                        int buffSize = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
                        mAudioRecorder = new AudioRecord(mMic,
                                mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                                buffSize);

                        if (null == mAudioRecorder)
                        {
                            ret = Integer.MIN_VALUE;
                            break;
                        }

                        mAudioBuffer = new byte[mBuffLen];
                        if (null == mAudioBuffer)
                        {
                            mAudioRecorder = null;

                            ret = -2147483646;
                            break;
                        }

                        mAudioRecorder.setRecordPositionUpdateListener(this);
                        // With the default of 160 frames at 8000 Hz, a notification fires every 20
                        // ms and each one reads one 320-byte block.
                        if (mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames) < 0)
                        {
                            mAudioRecorder.release();
                            mAudioRecorder = null;
                            ret = Integer.MIN_VALUE;
                            break;
                        }

                        // The encoder opens before recording starts because notifications encode
                        // into it; a non-zero result is returned to the caller unchanged.
                        ret = mAudioCodec.openAudioEncoder(iAudioFormat);
                        if (0 != ret)
                        {
                            mAudioRecorder.release();
                            mAudioRecorder = null;
                            break;
                        }

                        mEncOutBuffer = new byte[mEncOutBufferSize];
                    }

                    mAudioRecorder.startRecording();
                } catch (Exception e)
                {
                    Log.i(TAG, "AudioRecord record exception: " + e.toString());
                    if (null != mAudioRecorder)
                    {
                        mAudioRecorder.release();
                    }
                    mAudioRecorder = null;
                    ret = -2147483632;//打开录音设备错
                    break;
                }

                // This first block is read but never delivered. A negative result fails the call,
                // stops the recorder (releasing one made by this call) and leaves the state
                // unchanged.
                int readsize = mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);
                if (readsize < 0)
                {
                    mAudioRecorder.stop();
                    if (mRecordState == RECORD_STATUS_RELEASE)
                    {
                        mAudioRecorder.release();
                        mAudioRecorder = null;
                    }
                    ret = -2147483632;
                    break;
                }

                ret = 0;
                Log.i(TAG, "start record");

                // The state changes only after the first read succeeds, so every failure path
                // above leaves the previous state in place.
                mRecordState = RECORD_STATUS_START;
            } while (false);
        }

        return ret;
    }


    /**
     * Allowed only from START; it keeps the recorder and encoder so a later startRecord resumes
     * without setup.
     */
    public synchronized int stopRecord()
    {
        int ret = Integer.MIN_VALUE;

        do
        {
            if (mRecordState != RECORD_STATUS_START)
            {
                ret = -2147483628;//调用顺序不对
                break;
            }

            if (null != mAudioRecorder)
            {
                mAudioRecorder.stop();
            }

            ret = 0;
            Log.i(TAG, "stop record");
            mRecordState = RECORD_STATUS_STOP;
        } while (false);

        return ret;
    }

    /**
     * Allowed from START or STOP; the listener is detached before the recorder is released, and
     * the capture callback stays set.
     */
    public synchronized int closeRecord()
    {
        int ret = Integer.MIN_VALUE;

        do
        {
            if (mRecordState == RECORD_STATUS_RELEASE)
            {
                ret = -2147483646;//未初始化
                break;
            }

            if (null != mAudioRecorder)
            {
                mAudioRecorder.stop();
                mAudioRecorder.setRecordPositionUpdateListener(null);
                mAudioRecorder.release();
                mAudioRecorder = null;
            }

            mDataCallBack   = null;
            mEncOutBuffer   = null;

            ret = 0;
            Log.i(TAG, "close record");
            mRecordState = RECORD_STATUS_RELEASE;
        } while (false);

        return ret;
    }


    @Override
    public void onMarkerReached(AudioRecord recorder)
    {
    }


    @Override
    public synchronized void onPeriodicNotification(AudioRecord recorder)
    {
        // Notifications that arrive after stopRecord or closeRecord are dropped by this state
        // check.
        if(mRecordState == RECORD_STATUS_START)
        {
            if (null != recorder)
            {
                int nBytes = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);
                // Raw capture data is delivered only when a record-data callback is also set.
                if (nBytes > 0 && null != mDataCallBack)
                {
                    if (null != mCapDataCallBack) {
                        mCapDataCallBack.onCaptureDataCallBack(mAudioBuffer, nBytes);
                    }

                    int nBytesLeft = nBytes;
                    do
                    {
                        // Each pass encodes the first 320 bytes and then shifts the rest to the
                        // front. Example: for nBytes 640 it encodes bytes 0-319, leaves 320,
                        // copies bytes 320-639 to the front, encodes them, leaves 0 and stops.
                        int encOut = mAudioCodec.encodeAudioData(mAudioBuffer, 320, mEncOutBuffer);
                        if (encOut > 0)
                        {
                            mDataCallBack.onRecordDataCallBack(mEncOutBuffer, encOut);
                        }

                        nBytesLeft -= 320;
                        if(nBytesLeft>0)
                        {
                            System.arraycopy(mAudioBuffer, 320, mAudioBuffer, 0, nBytesLeft);
                        }
                        else
                        {
                            break;
                        }
                    }
                    while (true);
                }
                else
                {
                    Log.i(TAG, "read bytes is 0");
                }
            } else
            {
                Log.i(TAG, "record obj is null");
            }
        }
    }


    public synchronized void setAudioDataCallBack(AudioEngineCallBack.RecordDataCallBack callback)
    {
        mDataCallBack = callback;
    }

    public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBack callback)
    {
        mCapDataCallBack = callback;
    }

    protected boolean initAudioFormat(int iAudioFormat)
    {
        // The default is 320-byte reads, 160 frames per notification (16-bit mono uses 2 bytes per
        // frame) and 320 bytes of encoder output.
        mBuffLen = 320;
        mPeriodInFrames = mBuffLen / 2;
        mEncOutBufferSize = 320;

        // Formats 5 and 6 double the read to 640 bytes (320 frames) and allow 2048 bytes of
        // encoder output; the method always returns true.
        if ((6 == iAudioFormat)||(5 == iAudioFormat))
        {
            mEncOutBufferSize = 2048;
            mBuffLen = 640;
            mPeriodInFrames = mBuffLen / 2;
        }

        return true;
    }
}
