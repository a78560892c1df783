/*
 * Holds the common state of a request to the server: a relative URL, an HTTP method, a body type,
 * listeners and the OkHttp Call that carries it. Subclass constructors choose the body type and
 * method, and getBody turns that choice into an OkHttp body while keeping a text copy in logData
 * for logging. Reading the raw reply and handing it to a listener are left to subclasses through
 * parseNetworkResponse and deliverResponse, while failures reach the error listener through
 * deliverError.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.connection.GsonUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class RequestBase
{
    public enum ContentType
    {
        UrlEncoded, Json, MultipartBody, None
    }

    public enum Method
    {
        Get, Post, Put
    }

    public static final transient int CONTENT_TYPE_URL_ENCODED = 0;
    public static final transient int CONTENT_TYPE_JSON = 1;

    /**
     * These instance fields are transient so that the Gson serialization in getBody, under Gson's
     * default skipping of transient fields, leaves request plumbing out of the JSON body.
     */
    private transient String url;
    private transient ContentType contentType;
    private transient String logData = "";
    private transient ResponseBase.ErrorListener errorListener;
    private transient Call call;
    private transient Object tag;
    private transient Method method;

    /**
     * Starts as a GET with no body type; subclass constructors replace both through setContentType
     * and setMethod.
     */
    public RequestBase(String url)
    {
        this.contentType = ContentType.None;
        this.method = Method.Get;

        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Returns null for None and MultipartBody, so a multipart request must override this, as the
     * audio upload request does.
     */
    public RequestBody getBody()
    {
        RequestBody requestBody = null;
        switch (contentType)
        {
            case UrlEncoded:
                FormBody.Builder formBuilder = new FormBody.Builder();
                addParam(formBuilder);
                FormBody formBody = formBuilder.build();
                requestBody = formBody;

                int length = formBody.size();

                // Joins the pairs with & and no trailing separator: fields a=1 and b=2 give
                // a=1&b=2.
                for (int i = 0; i < length; i++)
                {
                    if (i + 1 == length)
                    {
                        logData += formBody.name(i) + "=" + formBody.value(i);
                    } else
                    {
                        logData += formBody.name(i) + "=" + formBody.value(i) + "&";
                    }
                }
                break;

            case Json:
                Gson gson = GsonUtil.newInstance();

                // Serializes the runtime object, so the body is made of the subclass's own
                // non-transient fields; a delete request, for example, carries its id field.
                String json = gson.toJson(this);
                logData = json;

                requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                break;
        }
        return requestBody;
    }

    /**
     * Hook for URL-encoded bodies that does nothing here; a subclass must override it to put its
     * fields into the form.
     */
    protected void addParam(FormBody.Builder formBuilder)
    {
    }

    public RequestBase setErrorListener(ResponseBase.ErrorListener errorListener)
    {
        this.errorListener = errorListener;
        return this;
    }

    /**
     * The error is dropped when no listener has been set.
     */
    public void deliverError(ResponseError error)
    {
        if (this.errorListener != null)
            this.errorListener.onErrorResponse(error);
    }

    public abstract ResponseBase parseNetworkResponse(Call call, Response response) throws IOException;

    public abstract void deliverResponse(ResponseBase response);

    /**
     * No extra headers by default; subclasses may override this.
     */
    public HashMap<String, String> getHeader()
    {
        return null;
    }

    /**
     * Empty until getBody has built a body.
     */
    public String getLogData()
    {
        return logData;
    }

    protected void setContentType(ContentType type)
    {
        contentType = type;
    }

    public RequestBase setTag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    public Call getCall()
    {
        return call;
    }

    public void setCall(Call call)
    {
        this.call = call;
    }

    public Object getTag()
    {
        return tag;
    }

    protected void setMethod(Method method)
    {
        this.method = method;
    }

    public Method getMethod()
    {
        return method;
    }

    public ResponseBase.ErrorListener getErrorListener()
    {
        return errorListener;
    }
}
