// Stand-in for the vendor cloud SDK's listener holder: the stream-data callback of a local record.
package com.videogo.openapi;

public class EZOpenSDKListener {

    public interface EZStandardFlowCallback {

        /**
         * Stream data during a local record: type 1 is the stream header, sent first; 2 is media
         * data.
         */
        void onStandardFlowCallback(int type, byte[] data, int dataLen);
    }
}
