/*
 * Fetches the owner of an emergency case as a User, with the case id as the last path segment.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestGetEmergencyCaseOwnerDetail extends RequestJson<User>
{

    public RequestGetEmergencyCaseOwnerDetail(int emergencyCaseId)
    {
        super("emergencyCase/ownerDetail/" + emergencyCaseId, Method.Get);
    }

}
