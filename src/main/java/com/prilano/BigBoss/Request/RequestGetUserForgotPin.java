/*
 * Calls user/forgotPin with the default GET and decodes the data as a list of User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

import java.util.List;

public class RequestGetUserForgotPin extends RequestJson<List<User>>
{
    public RequestGetUserForgotPin()
    {
        super("user/forgotPin");
    }
}
