/*
 * Pairs an int subsystem code with its version string through plain getters and setters; the code
 * reads 0 and the version null until set.
 */
package com.hikvision.petrel_main.data.bean;

/**
 * SystemVersion 系统版本信息
 */
public class SystemVersion {
    private int subSystemCode;// 子系统码
    private String subSystemVersion;// 版本号

    public String getSubSystemVersion() {
        return subSystemVersion;
    }

    public void setSubSystemVersion(String subSystemVersion) {
        this.subSystemVersion = subSystemVersion;
    }

    public int getSubSystemCode() {
        return subSystemCode;
    }

    public void setSubSystemCode(int subSystemCode) {
        this.subSystemCode = subSystemCode;
    }

    @Override
    public String toString() {
        // No space follows "is", so code 2 with version 1.0 prints as "VersionData subSystemCode
        // is2,subSystemVersion is1.0".
        return "VersionData subSystemCode is" + subSystemCode + ",subSystemVersion is" + subSystemVersion;
    }
}
