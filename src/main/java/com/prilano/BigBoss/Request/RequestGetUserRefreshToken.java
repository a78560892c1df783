/*
 * Requests user/refreshToken by GET and decodes the reply as a RefreshToken.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.object.RefreshToken;

public class RequestGetUserRefreshToken extends RequestJson<RefreshToken>
{
    public RequestGetUserRefreshToken()
    {
        super("user/refreshToken", Method.Get);
    }
}
