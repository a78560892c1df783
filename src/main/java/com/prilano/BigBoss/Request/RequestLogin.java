/*
 * Login request that posts an email and a password to user/login and parses the reply as a User.
 * Both fields stay null until set.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

/**
 * The fields below are serialized as the JSON body of the POST.
 */
public class RequestLogin extends RequestJson<User>
{

    private String email;

    private String password;

    public RequestLogin()
    {
        super("user/login", Method.Post);
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
