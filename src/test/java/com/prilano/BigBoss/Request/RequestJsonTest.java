/*
 * Sends requests through CustomHttpConnection's queue to the server at bigboss.server.url. It
 * records what reaches the response or error listener, and on which thread. The main looper is run
 * while waiting, so deliveries posted there can happen. One test checks a successful login parse;
 * the other checks that an expired token logs the app out.
 */
package com.prilano.BigBoss.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.TestApi;
import com.prilano.BigBoss.activity.IntroActivity;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The request pipeline (RequestJson, CustomHttpConnection, ExecutorDelivery) against the in-process
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestJsonTest
{
    /**
     * Holds whichever listener fired. onMainLooper records the thread of delivery.
     */
    static class Result<T>
    {
        ResponseBase response;
        T data;
        ResponseError error;
        boolean onMainLooper;
    }

    private static <T> Result<T> send(RequestJson<T> request) throws InterruptedException
    {
        final Result<T> result = new Result<>();
        request.setResponseListener((response, data) -> {
            result.response = response;
            result.data = data;
            result.onMainLooper = Looper.myLooper() == Looper.getMainLooper();
        });
        request.setErrorListener(error -> {
            result.error = error;
            result.onMainLooper = Looper.myLooper() == Looper.getMainLooper();
        });
        CustomHttpConnection.getInstance().enqueue(request);
        // Up to 200 rounds of 50 ms, about 10 seconds. On timeout the result returns empty, and
        // the test then fails on a null field.
        for (int i = 0; i < 200 && result.response == null && result.error == null; i++)
        {
            // Replies are posted to the main looper, so the listener runs only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result;
    }

    /** Logs in and keeps the access token, as LoginActivity does. */
    private static Result<User> login(String email, String password) throws InterruptedException
    {
        RequestLogin login = new RequestLogin();
        login.setEmail(email);
        login.setPassword(password);
        Result<User> result = send(login);
        if (result.data != null)
            SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, result.data.accessToken.accessToken);
        return result;
    }

    @Test
    public void successEnvelopeReachesListenerWithParsedModelOnMainLooper() throws Exception
    {
        // Time window for the check on updatedAt: the user is registered inside it.
        long before = System.currentTimeMillis();
        String email = TestApi.newEmail("request");
        TestApi.registerAndLogin(email, "Alice");

        Result<User> result = login(email, TestApi.PASSWORD);
        long after = System.currentTimeMillis();

        assertNull(result.error);
        assertEquals(ResponseBase.Code.Success, result.response.getResponseCode());
        assertTrue(result.onMainLooper);
        assertEquals("Alice", result.data.getUserName());
        assertNotNull(result.data.accessToken.accessToken);
        assertEquals("MY", result.data.country.getIso());
        // updatedAt travels as epoch ms; GsonUtil's Date reader adds eight hours.
        long shifted = result.data.updatedAt.getTime() - 8 * 3600 * 1000L;
        assertTrue(shifted >= before && shifted <= after);
    }

    @Test
    public void sessionCodeGivesAuthCodeExpiredAndLogsOut() throws Exception
    {
        // A token the server does not accept, so the reply carries a session error code.
        SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, "expired-token");

        Result<User> result = send(new RequestGetUser());

        assertEquals(ResponseBase.Code.AuthCodeExpired, result.error.getErrorCode());
        // Logging out clears the stored token and starts IntroActivity, both checked here.
        assertEquals("", SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN));
        assertEquals(IntroActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
