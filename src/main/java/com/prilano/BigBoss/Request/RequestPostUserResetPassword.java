/*
 * Describes a POST to user/resetPassword that carries one email field, with MessageData as its
 * response type.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.object.MessageData;

public class RequestPostUserResetPassword extends RequestJson<MessageData> {
    public RequestPostUserResetPassword() {
        super("user/resetPassword", Method.Post);
    }
    String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
