/*
 * Password change request that posts the old password, the new one and its confirmation to
 * user/changePassword, with a User reply. The two new-password values are sent as given, and
 * nothing here checks that they match.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

/**
 * The fields below are serialized as the JSON body of the POST.
 */
public class RequestPostChangePassword extends RequestJson<User>
{

    private String oldPassword;

    private String newPassword;

    private String confirmPassword;

    public RequestPostChangePassword()
    {
        super("user/changePassword", Method.Post);
    }

    public void setOldPassword(String oldPassword)
    {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword)
    {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword)
    {
        this.confirmPassword = confirmPassword;
    }
}
