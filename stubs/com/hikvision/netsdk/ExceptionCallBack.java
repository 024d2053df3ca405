// Stand-in for the vendor's HCNetSDK device SDK: the receiver of device exceptions.
package com.hikvision.netsdk;

public interface ExceptionCallBack {

    void fExceptionCallBack(int type, int userId, int handle);
}
