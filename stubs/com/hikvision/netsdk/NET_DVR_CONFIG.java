// Stand-in for the vendor's HCNetSDK device SDK: the common base of configuration structures.
package com.hikvision.netsdk;

public class NET_DVR_CONFIG {
}
