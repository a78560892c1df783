/*
 * Sends app requests through one shared OkHttpClient and hands the results back on the main
 * thread. init must run before enqueue, because init builds the client with five-minute timeouts
 * and an on-disk response cache, and it sets up main-thread delivery. enqueue turns a RequestBase
 * into an OkHttp request tagged with that RequestBase and runs it asynchronously. Its callbacks
 * parse the response, then route a success code to postResponse and everything else to postError.
 * cancelRequest cancels every call on the client.
 */
package com.prilano.BigBoss.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prilano.BigBoss.Request.RequestBase;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Connection {
    private static final String TAG = Connection.class.getName();
    private OkHttpClient httpClient;

    /**
     * Created lazily by getInstance and unset until the first call.
     */
    private static Connection instance;
    private ResponseDelivery responseDelivery;

    public void init(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES);
        responseDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
        try {
            // The cache is the folder "networkCache" inside the cache directory.
            File cacheDir = new File(context.getCacheDir(), "networkCache");
            // The cache size is capped at 10 * 1024 * 1024 = 10,485,760 bytes, about 10 MiB.
            Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
            cache.initialize();
            builder.cache(cache);
        } catch (IOException e) {
            // If the cache cannot be set up, the failure is logged and the client is built without
            // a cache.
            Log.e(TAG, "cache create faield", e);
        }
        httpClient = builder.build();
    }

    public static Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }


    public void enqueue(final RequestBase requestBase) {
        String url = requestBase.getUrl();
        // Tagging the request with its RequestBase lets the callbacks get it back through
        // call.request().tag().
        Request.Builder requestBuilder = new Request.Builder().url(url)
                .tag(requestBase);


        if (requestBase.getHeader() != null) {
            for (Map.Entry<String, String> entry : requestBase.getHeader().entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Only Post and Put attach a body. Any other method leaves the builder at OkHttp's default
        // GET.
        if (requestBase.getMethod() == RequestBase.Method.Post) {
            requestBuilder.post(requestBase.getBody());
        } else if (requestBase.getMethod() == RequestBase.Method.Put) {
            requestBuilder.put(requestBase.getBody());
        }

        Request httpRequest = requestBuilder.build();
        Call call = httpClient.newCall(httpRequest);
        // Storing the call on the request lets delivery check isCanceled and lets each result
        // carry the call.
        requestBase.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "AppReqReturn error: " + e.getMessage());
                RequestBase request = (RequestBase)call.request().tag();
                // Network failures such as timeouts or unreachable hosts become a ConnectionError.
                responseDelivery.postError(request,
                        new ResponseError(ResponseBase.Code.ConnectionError, "Connection Error"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                RequestBase request = (RequestBase)call.request().tag();

                try {
                    ResponseBase result = request.parseNetworkResponse(call, response);
                    result.setTag(request.getTag());
                    result.setCall(request.getCall());
                    // A parsed response whose code is not Success is delivered as an error
                    // carrying that code and the server's message.
                    if(result.getResponseCode() == ResponseBase.Code.Success){
                        responseDelivery.postResponse(requestBase, result);
                    }else{
                        ResponseError responseError = new ResponseError(result.getResponseCode(), result.getMessage());
                        responseError.setRequestBase(request);
                        responseDelivery.postError(requestBase, responseError);
                    }
                } catch (IOException e) {
                    // A parse failure thrown as an IOException becomes a JsonParseError.
                    Log.e(TAG, "parseNetwork Exception", e);
                    ResponseError responseError = new ResponseError(ResponseBase.Code.JsonParseError, "parseNetwork Exception");
                    responseDelivery.postError(requestBase, responseError);
                }
            }
        });
    }

    public void cancelRequest() {
        // Cancel all request
        httpClient.dispatcher().cancelAll();
    }
}
