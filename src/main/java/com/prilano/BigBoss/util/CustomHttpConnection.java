/*
 * Runs the app's HTTP traffic through one shared instance that holds two clients: an OkHttp client
 * built by init, used by the enqueue overloads and connect, and an Apache DefaultHttpClient used
 * by the blocking Get, loadImage and uploadPicture. The Apache paths share one cookie store and
 * one execution context. Before each call they load cookies saved in default SharedPreferences
 * under "cookies", and after it they write the client's cookies back as a Base64 string of a
 * Java-serialized SerializableCookie array. enqueue(RequestBase) turns a RequestBase into an
 * OkHttp call, adds the stored token as Authorization, and hands every outcome to a
 * ResponseDelivery. init must run before any OkHttp path or clear, since it creates httpClient,
 * cookieHandler and responseDelivery.
 */
package com.prilano.BigBoss.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.Request.RequestBase;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.connection.Connection;
import com.prilano.BigBoss.connection.CookieHandler;
import com.prilano.BigBoss.connection.ExecutorDelivery;
import com.prilano.BigBoss.connection.ResponseDelivery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class CustomHttpConnection {
    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static CustomHttpConnection instance;


    /**
     * Uses the Connection class name, so log lines from this class carry that tag.
     */
    private static final String TAG = Connection.class.getName();

    /**
     * Apache client created with the object and shared by Get, loadImage and uploadPicture;
     * createClient does not replace it.
     */
    HttpClient client = new DefaultHttpClient();
    /**
     * httpPost, httpGet and resp are overwritten by each Apache call, so overlapping calls share
     * them.
     */
    HttpPost httpPost;
    HttpGet httpGet;
    HttpResponse resp;
    /**
     * Execution context that Get, loadImage and uploadPicture point at the shared cookie store
     * before executing.
     */
    BasicHttpContext ctx = new BasicHttpContext();
    CookieStore store;
    /**
     * In-memory copy of the Apache cookies; Get reads preferences only while this is null, whereas
     * loadImage and uploadPicture reload it on every call.
     */
    List<Cookie> cookies;

    boolean reconnectStatus = false;
    Context mContext;
    Handler handler;
    private CookieHandler cookieHandler;

    private ResponseDelivery responseDelivery;
    public OkHttpClient httpClient;

    public static CustomHttpConnection getInstance() {
        if (instance == null) {
            instance = new CustomHttpConnection();
        }
        return instance;
    }

    /**
     * Each timeout is 5 minutes, and the disk cache is capped at 10 * 1024 * 1024 = 10 MiB in the
     * cache directory's "networkCache" folder. If the cache cannot be created, the IOException is
     * logged and the client is built without a cache. cookieHandler becomes the OkHttp cookie jar,
     * so its cookies are kept apart from the Apache store.
     */
    public void init(Context context) {
        this.mContext = context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES);

        cookieHandler = new CookieHandler(context);
        responseDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));

        try {
            File cacheDir = new File(context.getCacheDir(), "networkCache");
            Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
            cache.initialize();
            builder.cache(cache);
        } catch (IOException e) {
            Log.e(TAG, "cache create faield", e);
        }
        httpClient = builder.cookieJar(cookieHandler).build();
    }

    /**
     * Returns a new client (HTTP/1.1, ISO-8859-1 content charset, expect-continue, at most 20
     * connections, http on 80 and https on 443) behind a thread-safe connection manager; it is not
     * stored in any field.
     */
    public HttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, true);
        ConnManagerParams.setMaxTotalConnections(params, 20);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    public String Get(String url, String name[], String value[], Context context) {
        mContext = context;
        String response = "";
        store = ((DefaultHttpClient) client).getCookieStore();
        CookieSyncManager.createInstance(context);
        if (cookies == null){
            cookies = loadSharedPreferencesCookie();
        }
        // A null result from loadSharedPreferencesCookie means nothing was saved or it could not
        // be decoded, so no cookies are added.
        if (cookies != null)
            for (Cookie cookie : cookies)
                store.addCookie(cookie);
        CookieSyncManager.getInstance().sync();

        // The context and the client are both pointed at the same store, so cookies set by the
        // response land where they are read back below.
        ctx.setAttribute(ClientContext.COOKIE_STORE, store);
        ((DefaultHttpClient) client).setCookieStore(store);
        try {
            if (name.length > 0) {
                for (int i = 0; i < name.length; i++
                        ) {
                    url += name[i] + "=" + URLEncoder.encode(value[i], "UTF-8") + "&";
                }
            }
            System.out.println("GET request url =" + url);
            httpGet = new HttpGet(url);
            resp = client.execute(httpGet, ctx);
            response = EntityUtils.toString(resp.getEntity());
            // Saves the store after the response, so cookies the server set survive into the next
            // call and the next launch.
            store = ((DefaultHttpClient) client).getCookieStore();
            cookies = store.getCookies();
            saveSharedPreferencesCookies(cookies);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public void enqueue(RequestBase requestBase) {
        enqueue(requestBase, null);
    }

    /**
     * Sends asynchronously and returns at once. Outcomes reach responseDelivery: success goes to
     * postResponse, and a non-success code, a connection failure or a parse exception goes to
     * postError. networkError is called directly on the OkHttp callback thread, and only for a
     * non-success code when the request has no error listener of its own.
     */
    public void enqueue(final RequestBase requestBase, final BaseActivity.ErrorListener networkError) {
        //Send Request here
        String url = requestBase.getUrl();

        // 这里tag传request方便后面在callback中取用
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(requestBase);

        // loadString returns null if it throws and "" if the key is absent, so the header is sent
        // only when a real value is stored.
        if (!(SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN)==null)) {
            if (!SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN).isEmpty()) {
                builder.addHeader("Authorization", SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN));
            }
        }
        // addHeader appends rather than replaces, so an Authorization entry here goes out as a
        // second value next to the stored token.
        if (requestBase.getHeader() != null){
            for (Map.Entry<String, String> header : requestBase.getHeader().entrySet()) {
                Log.d(TAG, "addHeader =" + header.getKey() + " / " + header.getValue());
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        // Any other Method value leaves the builder at OkHttp's default GET, and getBody is never
        // read.
        if (requestBase.getMethod() == RequestBase.Method.Post) {
            builder.post(requestBase.getBody());
        } else if (requestBase.getMethod() == RequestBase.Method.Put) {
            builder.put(requestBase.getBody());
        }

        final Request request = builder.build();

        Call call = httpClient.newCall(request);
        // Storing the call on the request lets onResponse copy it onto the parsed response.
        requestBase.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "AppReqReturn error: " + e.getMessage());
                RequestBase requestBase = (RequestBase) call.request().tag();
                ResponseError error = new ResponseError(ResponseBase.Code.ConnectionError, "Connection Error");
                responseDelivery.postError(requestBase, error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                RequestBase requestBase = (RequestBase) call.request().tag();
                ResponseBase AppRespBase;
                try {
                    // The RequestBase subclass decides how the raw response becomes a ResponseBase
                    // and which code it carries.
                    AppRespBase = requestBase.parseNetworkResponse(call, response);
                    AppRespBase.setTag(requestBase.getTag());
                    AppRespBase.setCall(requestBase.getCall());

                    if (AppRespBase.getResponseCode() == ResponseBase.Code.Success) {
                        responseDelivery.postResponse(requestBase, AppRespBase);
                    } else {
                        ResponseError error = new ResponseError(AppRespBase.getResponseCode(), AppRespBase.getMessage()).setRequestBase(requestBase);
                        responseDelivery.postError(requestBase, error);
                        if (requestBase.getErrorListener() == null && networkError != null && error != null) {
                            networkError.onErrorResponse(error);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parseNetwork Exception", e);
                    ResponseError error = new ResponseError(ResponseBase.Code.JsonParseError, "parseNetwork Exception");
                    responseDelivery.postError(requestBase, error);
                }
            }
        });

    }

    /**
     * Uploads the file as multipart part "image" with type image/jpeg to SERVER_URL +
     * "/user/profilePic/upload". The result is only logged, and nothing is passed back to a
     * caller.
     */
    public void enqueue(File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(BuildConfig.SERVER_URL + "/user/profilePic/upload")
                .post(body)
                .addHeader("Content-Type", "multipart/form-data")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e(TAG, "成功" + response);
                try {
                    // string() reads the whole body, which consumes it.
                    Log.d(getClass().getName(), "requestBody : " + response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts a caller-built body to SERVER_URL + "/emergencyBroadcast/audio". As with the file
     * upload, success and failure are only logged.
     */
    public void enqueue(RequestBody body) {

        Request request = new Request.Builder()
                .url(BuildConfig.SERVER_URL + "/emergencyBroadcast/audio")
                .post(body)
                .addHeader("Content-Type", "multipart/form-data")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e(TAG, "成功" + response);
                try {
                    Log.d(getClass().getName(), "requestBody : " + response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Executes synchronously on the singleton's OkHttp client, so it must not run on the main
     * thread. It returns the body text, or "" when an IOException is thrown.
     */
    public String connect(Context context, String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        String reponse = "";
        try {
            okhttp3.Response result = CustomHttpConnection.getInstance().httpClient.newCall(request).execute();
            reponse = result.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return reponse;
    }


    /**
     * Sends the request as a POST, not a GET. It returns null when the call fails or when
     * BitmapFactory cannot decode the bytes.
     */
    public Bitmap loadImage(Context context, String url) {
        mContext = context;
        store = ((DefaultHttpClient) client).getCookieStore();
        CookieSyncManager.createInstance(context);
        cookies = loadSharedPreferencesCookie();
        if (cookies != null)
            for (Cookie cookie : cookies)
                store.addCookie(cookie);
        CookieSyncManager.getInstance().sync();

        ctx.setAttribute(ClientContext.COOKIE_STORE, store);
        ((DefaultHttpClient) client).setCookieStore(store);
        Bitmap image = null;
        try {
            httpPost = new HttpPost(url);
            resp = client.execute(httpPost, ctx);
            byte[] data = EntityUtils.toByteArray(resp.getEntity());
            image = BitmapFactory.decodeByteArray(data, 0, data.length);
            store = ((DefaultHttpClient) client).getCookieStore();
            cookies = store.getCookies();
            saveSharedPreferencesCookies(cookies);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Sends the stream as multipart part "fileName", typed "images/png" and named "tmp_avatar_"
     * plus the current milliseconds plus ".png". Both declared exceptions are caught inside the
     * call, which then returns "".
     */
    public String uploadPicture(Context context, String url, InputStream inputstream)
            throws ClientProtocolException, IOException {
        String response = "";
        mContext = context;
        store = ((DefaultHttpClient) client).getCookieStore();
        CookieSyncManager.createInstance(context);
        cookies = loadSharedPreferencesCookie();
        if (cookies != null)
            for (Cookie cookie : cookies)
                store.addCookie(cookie);
        CookieSyncManager.getInstance().sync();
        ctx.setAttribute(ClientContext.COOKIE_STORE, store);
        ((DefaultHttpClient) client).setCookieStore(store);
        httpPost = new HttpPost(url);
        MultipartEntity entity = new MultipartEntity();
        InputStreamBody body = new InputStreamBody(inputstream, "images/png",
                "tmp_avatar_" + System.currentTimeMillis() + ".png");
        entity.addPart("fileName", body);
        httpPost.setEntity(entity);
        try {
            resp = client.execute(httpPost, ctx);
            response = EntityUtils.toString(resp.getEntity());
            store = ((DefaultHttpClient) client).getCookieStore();
            cookies = store.getCookies();
            saveSharedPreferencesCookies(cookies);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * mContext must already be set, which the calling methods do. An empty list is still written
     * as a serialized empty array. commit writes synchronously.
     */
    private void saveSharedPreferencesCookies(List<Cookie> cookies) {
        SerializableCookie serCookie[] = new SerializableCookie[cookies.size()];
        for (int i = 0; i < cookies.size(); i++) {
            serCookie[i] = new SerializableCookie(cookies.get(i));
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(serCookie);
            byte[] cookieBytes = baos.toByteArray();
            oos.close();
            baos.close();

            // Base64.DEFAULT output contains line breaks; Base64InputStream with the same flag
            // reads it back in loadSharedPreferencesCookie.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Base64OutputStream eos = new Base64OutputStream(bos, Base64.DEFAULT);
            eos.write(cookieBytes);
            eos.close();
            bos.close();
            editor.putString("cookies", new String(bos.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is missing, because the "{}" default has length 2, or when
     * decoding or deserialization fails. Otherwise it unwraps each SerializableCookie into a new
     * list.
     */
    private List<Cookie> loadSharedPreferencesCookie() {
        byte[] bytes;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        bytes = sharedPreferences.getString("cookies", "{}").getBytes();
        if (bytes.length == 0 || bytes.length == 2) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        Base64InputStream bis = new Base64InputStream(bais, Base64.DEFAULT);
        List<Cookie> pCookies = new ArrayList<>();
        try {
            ObjectInputStream ois = new ObjectInputStream(bis);
            SerializableCookie serCookie[] = (SerializableCookie[]) ois.readObject();
            for (int i = 0; i < serCookie.length; i++) {
                pCookies.add(serCookie[i].getCookie());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return pCookies;
    }

    /**
     * Clears the OkHttp cookie jar and the saved "cookies" preference. The in-memory cookies list
     * and the Apache store keep their entries, and cookieHandler must exist, so init must have run
     * first.
     */
    public void clear() {

        cookieHandler.clear();
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .remove("cookies")
                .commit();



    }
}
