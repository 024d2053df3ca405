// Stand-in for the vendor cloud SDK's exception for a player that cannot do what was asked in its
// current state.
package com.videogo.exception;

public class PlaySDKException extends BaseException {

    public PlaySDKException(String message, int errorCode) {
        super(message, errorCode);
    }
}
