/*
 * Holds one authorisation entry of LoginBean's model array: a subsystem code, a function code and
 * a subsystem version, all Strings stored and returned unchanged. SubModule carries the same three
 * fields but keeps subSystemCode as an int.
 */
package com.hikvision.petrel_main.data.bean;

public class LoginModel {
    private String subSystemCode;// 子系统模块码
    private String functionCode;// 授权码
    private String subSystemVersion;

    public String getSubSystemVersion() {
        return subSystemVersion;
    }

    public void setSubSystemVersion(String subSystemVersion) {
        this.subSystemVersion = subSystemVersion;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public String getSubSystemCode() {
        return subSystemCode;
    }

    public void setSubSystemCode(String subSystemCode) {
        this.subSystemCode = subSystemCode;
    }
}
