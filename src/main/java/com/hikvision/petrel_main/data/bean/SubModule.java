/*
 * Holds one authorisation entry of LoginData's model list: an int subsystem code with a String
 * function code and version, stored and returned unchanged.
 */
package com.hikvision.petrel_main.data.bean;

public class SubModule {
    private int subSystemCode;// 子系统模块码
    private String functionCode;// 授权码
    private String subSystemVersion;

    public int getSubSystemCode() {
        return subSystemCode;
    }

    public void setSubSystemCode(int subSystemCode) {
        this.subSystemCode = subSystemCode;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public String getSubSystemVersion() {
        return subSystemVersion;
    }

    public void setSubSystemVersion(String subSystemVersion) {
        this.subSystemVersion = subSystemVersion;
    }

    /**
     * Builds a JSON-like object by hand, quoting every value including the int code, so code 3
     * prints as "subSystemCode":"3", and a null functionCode or version prints as the quoted text
     * null.
     */
    @Override
    public String toString() {
        return "{\"subSystemCode\":\"" + subSystemCode + "\", \"functionCode\":\"" + functionCode +
                "\",\"subSystemVersion\":\"" + subSystemVersion + "\"}";
    }
}
