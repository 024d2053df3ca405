// Stand-in for the vendor cloud SDK's checked exception: it carries an error code and an
// ErrorInfo as its object.
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {

    private final int errorCode;
    private final ErrorInfo errorInfo;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
        this.errorInfo = new ErrorInfo(errorCode, message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The ErrorInfo for this exception.
     */
    public Object getObject() {
        return errorInfo;
    }
}
