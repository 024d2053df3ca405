// Stand-in for the vendor's HCNetSDK device SDK: one day of a cycle plan. Nothing in the project
// reads or writes its fields, so the stand-in has none.
package com.hikvision.netsdk;

public class NET_DVR_CYCLE_TIME {
}
