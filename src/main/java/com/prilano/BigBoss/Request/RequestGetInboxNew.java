/*
 * Works like the inbox request but under inbox/new, with one page per number.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Data;

public class RequestGetInboxNew extends RequestJson<Data>
{
    public RequestGetInboxNew(int page)
    {
        super("inbox/new/" + page);
    }
}
