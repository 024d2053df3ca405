// Stand-in for the vendor cloud SDK's exception for a bad call into the SDK (for example a missing
// argument).
package com.videogo.exception;

public class InnerException extends BaseException {

    public InnerException(String message, int errorCode) {
        super(message, errorCode);
    }
}
