/*
 * Posts to monitor/end with the emergency case id and the passcode as JSON fields, and decodes the
 * reply as a Case; both fields are set through the setters.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Case;

public class RequestPostMonitorEnd extends RequestJson<Case>
{

    int emergencyCaseId;

    String passcode;

    public RequestPostMonitorEnd()
    {
        super("monitor/end", Method.Post);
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
