/*
 * Checks the session through a GET to user/checkSession and decodes the reply as a User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestGetUserCheckSession extends RequestJson<User>
{
    public RequestGetUserCheckSession()
    {
        super("user/checkSession", Method.Get);
    }
}
