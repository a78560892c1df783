/*
 * Posts to override/start with only the email field in the JSON body, and decodes the reply as a
 * User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestPostOverrideStart extends RequestJson<User>
{

    private String email;

    public RequestPostOverrideStart()
    {
        super("override/start", Method.Post);
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
