// Stand-in for the vendor's HCNetSDK device SDK: a time of day inside a configuration. Nothing in
// the project reads or writes its fields, so the stand-in has none.
package com.hikvision.netsdk;

public class NET_DVR_TIME_EX {
}
