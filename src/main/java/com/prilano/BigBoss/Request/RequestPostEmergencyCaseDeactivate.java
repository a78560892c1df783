/*
 * Posts to emergencyCase/deactivate with the case id and the passcode as JSON fields, and decodes
 * the reply as a Case. Both fields are package-private and are set through the setters.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Case;

public class RequestPostEmergencyCaseDeactivate extends RequestJson<Case>
{

    int emergencyCaseId;

    String passcode;

    public RequestPostEmergencyCaseDeactivate()
    {
        super("emergencyCase/deactivate", Method.Post);
    }

    public int getEmergencyCaseId()
    {
        return emergencyCaseId;
    }

    public void setEmergencyCaseId(int emergencyCaseId)
    {
        this.emergencyCaseId = emergencyCaseId;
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
