/*
 * Posts to user/feedback with the message text as the only JSON field, and decodes the reply as a
 * User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestPostUserFeedback extends RequestJson<User>
{

    private String message;

    public RequestPostUserFeedback()
    {
        super("user/feedback", Method.Post);
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
