package com.hikvision.petrel.common.dispatch;

/**
 * Receives the outcome of an {@link ApiRequest}, always on the main thread. Exactly one of the
 * three methods is called per request.
 *
 * @param <T> type handed to {@link #dispatch(Object)}: the result class of the request, or
 *            String for the raw reply
 */
public abstract class Dispatcher<T> {

    /**
     * The request succeeded.
     */
    public abstract void dispatch(T result);

    /**
     * The server answered with a code other than success (or the HTTP status was not 2xx).
     */
    public void dispatchCode(int code, String msg) {
    }

    /**
     * The request failed without a server code: network error or an unreadable reply.
     */
    public void dispatchMessage(String msg) {
    }
}
