package com.prilano.BigBoss.connection;

import com.prilano.BigBoss.Request.RequestBase;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;

/**
 * Passes request results to the thread the implementation chooses. ExecutorDelivery drops results
 * for canceled calls.
 */
public interface ResponseDelivery {
    /**
     * Delivers a parsed response.
     */
    public void postResponse(RequestBase requestBase, ResponseBase response);

    /**
     * Delivers a parsed response. The provided Runnable will
     * be executed after delivery.
     */
    public void postResponse(RequestBase request, ResponseBase response, Runnable runnable);

    /**
     * Delivers an error.
     */
    public void postError(RequestBase requestBase, ResponseError error);

}
