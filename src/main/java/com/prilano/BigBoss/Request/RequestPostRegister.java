/*
 * Sign-up request that posts an email, a password, a user name, a phone number and a country code
 * to user/register, with the reply parsed as a User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

/**
 * The fields below are serialized as the JSON body of the POST.
 */
public class RequestPostRegister extends RequestJson<User>
{

    private String email;

    private String password;

    private String userName;

    private String phoneNo;

    /**
     * This is a primitive int, so a country code that was never set is sent as 0, unlike the
     * nullable Integer in the user update request.
     */
    private int countryCode;

    public RequestPostRegister()
    {
        super("user/register", Method.Post);
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setPhoneNo(String phoneNo)
    {
        this.phoneNo = phoneNo;
    }

    public void setCountryCode(int countryCode)
    {
        this.countryCode = countryCode;
    }
}
