/*
 * Posts to countdown/stop with the passcode as the only JSON field, so it must be set before the
 * body is built; the reply decodes as a User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestPostCountdownStop extends RequestJson<User>
{

    private String passcode;

    public RequestPostCountdownStop()
    {
        super("countdown/stop", Method.Post);
    }

    public String getPasscode()
    {
        return passcode;
    }

    public void setPasscode(String passcode)
    {
        this.passcode = passcode;
    }
}
