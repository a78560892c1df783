/*
 * Requests override/list by GET and decodes the data as a list of User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

import java.util.List;

public class RequestGetOverrideList extends RequestJson<List<User>>
{
    public RequestGetOverrideList()
    {
        super("override/list", Method.Get);
    }

}
