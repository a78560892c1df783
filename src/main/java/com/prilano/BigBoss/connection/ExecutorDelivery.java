package com.prilano.BigBoss.connection;

import android.os.Handler;

import com.prilano.BigBoss.Request.RequestBase;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;

import java.util.concurrent.Executor;

/**
 * Hands results to an Executor. Cancellation is checked before posting and again when the task
 * runs.
 */
public class ExecutorDelivery implements ResponseDelivery {
    /**
     * Used for posting responses, typically to the main thread.
     */
    private final Executor mResponsePoster;

    /**
     * Creates a new response delivery interface.
     *
     * @param handler {@link Handler} to post responses on
     */
    public ExecutorDelivery(final Handler handler) {
        // Make an Executor that just wraps the handler.
        mResponsePoster = new Executor() {
            // The command is queued on the handler's thread and never runs inline.
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    /**
     * Creates a new response delivery interface on the given executor.
     *
     * @param executor For running delivery tasks
     */
    public ExecutorDelivery(Executor executor) {
        mResponsePoster = executor;
    }

    @Override
    public void postResponse(RequestBase requestBase, ResponseBase response) {
        postResponse(requestBase, response, null);
    }

    @Override
    public void postResponse(RequestBase request, ResponseBase response, Runnable runnable) {
        // getCall() must be non-null here; Connection sets it before enqueueing.
        if (request.getCall().isCanceled()) return;
        mResponsePoster.execute(new ResponseDeliveryRunnable(request, response, null, runnable));
    }

    @Override
    public void postError(RequestBase request, ResponseError error) {
        if (request.getCall().isCanceled()) return;
        mResponsePoster.execute(new ResponseDeliveryRunnable(request, null, error, null));
    }

    /**
     * A Runnable used for delivering network responses to a listener on the
     * main thread.
     */
    @SuppressWarnings("rawtypes")
    private class ResponseDeliveryRunnable implements Runnable {
        private final RequestBase mRequest;
        private final ResponseBase mResponse;
        private final Runnable mRunnable;
        private final ResponseError mResponseError;

        /**
         * Exactly one of response and responseError is non-null, and run() uses that to choose the
         * delivery.
         */
        public ResponseDeliveryRunnable(RequestBase request, ResponseBase response,ResponseError responseError,
                                        Runnable runnable) {
            mRequest = request;
            mResponse = response;
            mRunnable = runnable;
            mResponseError = responseError;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // If this request has been canceled, don't deliver.
            if (mRequest.getCall().isCanceled()) {
                return;
            }

            // Deliver a normal response or error, depending.
            if (mResponse != null) {
                mRequest.deliverResponse(mResponse);
            } else {
                mRequest.deliverError(mResponseError);
            }

            // If we have been provided a post-delivery runnable, run it.
            if (mRunnable != null) {
                mRunnable.run();
            }
        }
    }
}
