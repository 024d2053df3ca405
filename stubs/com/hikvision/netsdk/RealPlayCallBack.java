// Stand-in for the vendor's HCNetSDK device SDK: the receiver of a preview's stream blocks.
package com.hikvision.netsdk;

public interface RealPlayCallBack {

    /**
     * One block of a preview: data type 1 is the stream header, 2 a block of stream data.
     */
    void fRealDataCallBack(int realHandle, int dataType, byte[] data, int dataSize);
}
