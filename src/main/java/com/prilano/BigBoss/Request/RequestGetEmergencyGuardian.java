/*
 * Requests emergency/guardian by GET and decodes the data as a list of User.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

import java.util.List;

public class RequestGetEmergencyGuardian extends RequestJson<List<User>>
{
    public RequestGetEmergencyGuardian()
    {
        super("emergency/guardian", Method.Get);
    }

}
