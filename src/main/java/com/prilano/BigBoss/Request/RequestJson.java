/*
 * Sends a request whose body is the JSON form of the subclass's own fields, and turns the server's
 * reply into a typed result. The URL is the server base joined to the subclass's relative path.
 * parseNetworkResponse reads the reply envelope, maps failures to ResponseBase codes through
 * processError and stores the decoded payload as T, which deliverResponse then hands to the
 * listener along with the status. T is read by reflection from the declared supertype, so each
 * concrete request must extend RequestJson directly with a concrete type argument.
 */
package com.prilano.BigBoss.Request;

import android.util.Log;

import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.connection.GsonUtil;
import com.prilano.BigBoss.util.Application;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestJson<T> extends RequestBase
{
    private static final transient String TAG = RequestJson.class.getName();
    /**
     * Taken from the bigboss.server.url system property when it is set, and otherwise from the
     * built-in production address.
     */
    public static final transient String BASE_URL = BuildConfig.SERVER_URL;

    private transient ResponseBase.Listener<T> responseListener;
    private transient T data;

    public RequestJson(String url)
    {
        this(url, Method.Get);
    }

    /**
     * Every constructor path passes through here, which fixes the body type to JSON whatever the
     * method.
     */
    public RequestJson(String url, Method method)
    {
        super(url);

        setContentType(ContentType.Json);
        setMethod(method);
    }

    @Override
    public String getUrl()
    {
        // For example, the path emergency/list/active yields BASE_URL + /emergency/list/active; a
        // path that begins with a slash would produce a double slash.
        return BASE_URL + "/" + super.getUrl();
    }

    @Override
    public ResponseBase parseNetworkResponse(Call call, Response response) throws IOException
    {
        try
        {
            Gson gson = GsonUtil.newInstance();

            //get string
            String json = response.body().string();
            // A body that begins with a quote is a JSON string literal wrapping the real payload,
            // and Gson unwraps it to its inner text before the object parse.
            if (json.startsWith("\""))
            {
                json = gson.fromJson(json, String.class);
            }

            // A 401 ends the session, but parsing still continues, so the caller still receives a
            // result.
            if (response.code() == 401)
            {
                Application.getInstance().logout();
            }

            if (json.equals("Access is denied"))
            {
            }

            // Expects an envelope object with a success flag; a non-object body or a missing flag
            // throws here and ends in the generic parse error.
            JSONObject jsonObject = new JSONObject(json);

            ResponseBase mResponse = new ResponseBase(ResponseBase.Code.Success, "");

            // On failure both message and responseCode must be present, or getString throws and
            // the catch returns JsonParseError instead.
            if (!jsonObject.getBoolean("success"))
            {
                String description = jsonObject.getString("message");
                return processError(jsonObject.getString("responseCode"), description);
            }

            // When a data member exists, only that part is decoded as T; without one, the whole
            // envelope is decoded as T.
            if (jsonObject.has("data"))
            {
                setData(gson.fromJson(jsonObject.getString("data"),
                        this.getSuperclassTypeParameter(getClass())));
            } else
            {
                setData(gson.fromJson(jsonObject.toString(),
                        this.getSuperclassTypeParameter(getClass())));
            }
            return mResponse;

        } catch (JsonParseException e)
        {
            Log.e(TAG, "JsonError", e);

            // Every failure in this method, including an unreadable body or a missing type
            // argument, is reported as JsonParseError with the same text, and data keeps whatever
            // value it already had.
            return new ResponseBase(ResponseBase.Code.JsonParseError, "Parse error");
        } catch (Exception e)
        {
            Log.e(TAG, "IOException", e);

            return new ResponseBase(ResponseBase.Code.JsonParseError, "Parse error");
        }
    }

    protected final void setData(T data)
    {
        this.data = data;
    }

    /**
     * Maps server response codes to client codes. The session codes (timeout, invalid or expired
     * token, forced logout) also log the user out. Unknown codes become Fail, carrying the message
     * when it is non-empty and the code otherwise, so code X with an empty message gives Fail with
     * the text X.
     */
    protected ResponseBase processError(String responseCode, String message)
    {
        if (responseCode == null)
            return new ResponseBase(ResponseBase.Code.ServerError, message);

        if (responseCode.equals("SESSION_TIMEOUT")
                || responseCode.equals("INVALID_ACCESS_TOKEN")
                || responseCode.equals("ACCESS_TOKEN_EXPIRED")
                || responseCode.equals("FORCE_LOGOUT"))
        {
            Application.getInstance().logout();

            return new ResponseBase(ResponseBase.Code.AuthCodeExpired, message);
        }
        else if (responseCode.equals("PHONO_NO_EXISTED"))
        {
            return new ResponseBase(ResponseBase.Code.phoneNoExisted, message);
        }
        else if (responseCode.equals("INVALID_PASSCODE"))
        {
            return new ResponseBase(ResponseBase.Code.InvalidPasscode, message);
        }

        if (!message.isEmpty())
            responseCode = message;

        return new ResponseBase(ResponseBase.Code.Fail, responseCode);
    }

    /**
     * Reads T from the declared supertype, so a class extending RequestJson<List<Emergency>> gives
     * List<Emergency>. A plain RequestJson instance, or a class that extends a concrete request,
     * has a non-generic supertype and gets the missing type parameter exception.
     */
    protected final Type getSuperclassTypeParameter(Class<?> subclass)
    {
        Type superclass = subclass.getGenericSuperclass();

        if (superclass instanceof Class)
        {
            throw new RuntimeException("Missing type parameter.");
        }

        ParameterizedType parameterized = (ParameterizedType) superclass;

        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    @Override
    public void deliverResponse(ResponseBase response)
    {
        // data stays null until a successful parse sets it.
        if (this.responseListener != null)
            this.responseListener.onResponse(response, data);
    }

    public RequestBase setResponseListener(ResponseBase.Listener<T> listener)
    {
        responseListener = listener;
        return this;
    }
}
