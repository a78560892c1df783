/*
 * Fetches one numbered inbox page by the default GET and decodes it as Data.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Data;

public class RequestGetInbox extends RequestJson<Data>
{
    public RequestGetInbox(int page)
    {
        super("inbox/" + page);
    }
}
