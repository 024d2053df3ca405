// Stand-in for the vendor's HCNetSDK device SDK: the device description a login fills in. The
// project reads none of its fields, so the stand-in has none.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
}
