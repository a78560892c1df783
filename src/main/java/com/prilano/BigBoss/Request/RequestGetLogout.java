/*
 * Calls user/logout by GET and decodes the reply as a User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestGetLogout extends RequestJson<User>
{
    public RequestGetLogout()
    {
        super("user/logout", Method.Get);
    }

}
