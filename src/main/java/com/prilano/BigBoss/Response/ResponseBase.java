/*
 * Carries the outcome of one request: a Code and its message. Listener and ErrorListener are the
 * two callbacks a request takes. The first gets this object together with the typed data, and the
 * second gets a ResponseError.
 */
package com.prilano.BigBoss.Response;

import okhttp3.Call;

/**
 * Result of parsing a server response: the mapped code and message, plus the request's tag and
 * call copied over by CustomHttpConnection.
 */
public class ResponseBase {
    /**
     * The codes cover both server results and local failures, such as JsonParseError and
     * ConnectionError.
     */
    public enum Code {
        Success, Fail, ServerError, AuthCodeExpired, phoneNoExisted, InvalidPasscode, JsonParseError, ConnectionError
    }

    public interface Listener<T> {
        void onResponse(ResponseBase response, T data);
    }

    public interface ErrorListener {
        void onErrorResponse(ResponseError error);
    }

    private Code responseCode;
    private String message;
    /**
     * The tag and the call are not set by the constructor, so they stay null until they are copied
     * in.
     */
    private Object tag;
    /**
     * The call has a setter but no getter in this class.
     */
    private Call call;

    public ResponseBase(Code responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public Code getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setCall(Call call) {
        this.call = call;
    }
}
