/*
 * Holds one failed response: its result code, its message and, when attached, the request that
 * produced it.
 */
package com.prilano.BigBoss.Response;

import com.prilano.BigBoss.Request.RequestBase;

public class ResponseError {
    public ResponseError(ResponseBase.Code errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    private ResponseBase.Code errorCode;
    private String message;
    /**
     * Stays null until setRequestBase is called, because the constructor leaves it unset.
     */
    private RequestBase requestBase;

    public ResponseBase.Code getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ResponseBase.Code errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public RequestBase getRequestBase() {
        return requestBase;
    }

    /**
     * Returns this so the request can be attached in the same expression that constructs the
     * error.
     */
    public ResponseError setRequestBase(RequestBase requestBase) {
        this.requestBase = requestBase;
        return this;
    }
}
