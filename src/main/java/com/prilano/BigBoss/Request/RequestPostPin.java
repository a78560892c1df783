/*
 * Posts a new pin together with the account password to user/resetPin, and the reply is a User.
 * Both values stay null until their setters run.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

/**
 * Posts to user/resetPin like RequestPostFakePin, with pin instead of fakePin.
 */
public class RequestPostPin extends RequestJson<User>
{

    private String pin;

    private String password;

    public RequestPostPin()
    {
        super("user/resetPin", Method.Post);
    }

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
