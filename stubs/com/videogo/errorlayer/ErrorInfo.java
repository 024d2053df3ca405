// Stand-in for the vendor cloud SDK's error description: the error code that callers read, and a
// text for logs.
package com.videogo.errorlayer;

public class ErrorInfo {

    public int errorCode;

    private final String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", description=" + description + "}";
    }
}
