// Stand-in for the vendor's stream decoder and renderer: the callbacks a player port reports
// through.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    /**
     * Called for every frame the port shows: the frame as YV12 bytes, its size, then the frame's
     * stream time in milliseconds, its number since play started, and 0.
     */
    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] data, int size, int width, int height, int stamp, int frameNumber,
                       int reserved);
    }

    /**
     * Called with the stream's bytes while pre-recording is on: first the stream header, then the
     * data blocks in the order they were put in.
     */
    public interface PlayerPreRecordCB {
        void onPreRecord(int port, byte[] data, int size);
    }

    /**
     * Called once the frame index of an opened file is built.
     */
    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }

    /**
     * Called when a file has played to its end.
     */
    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }
}
