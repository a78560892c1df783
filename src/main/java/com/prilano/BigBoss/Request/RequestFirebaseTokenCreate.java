/*
 * Request that posts a push token, an OS type and an email to firebaseToken/create, with the reply
 * parsed as an Emergency. Each field stays null until its setter runs.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Emergency;

/**
 * The fields below are serialized as the JSON body of the POST.
 */
public class RequestFirebaseTokenCreate extends RequestJson<Emergency>
{

    private String token;

    private String osType;

    private String email;

    public RequestFirebaseTokenCreate()
    {
        super("firebaseToken/create", Method.Post);
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setOsType(String osType)
    {
        this.osType = osType;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
