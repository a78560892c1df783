/*
 * Posts to user/resetPin with fakePin and password as the JSON body, and decodes the reply as a
 * User. Both fields are public, so they can be set directly as well as through the setters.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestPostFakePin extends RequestJson<User>
{

    public String fakePin;

    public String password;

    public RequestPostFakePin()
    {
        super("user/resetPin", Method.Post);
    }

    public String getFakePin()
    {
        return fakePin;
    }

    public void setFakePin(String fakePin)
    {
        this.fakePin = fakePin;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
