/*
 * Posts to emergencyCase/report with the case id and the message text as JSON fields, and decodes
 * the reply as a User. Both fields are package-private and are set through the setters.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestPostEmergencyCaseReport extends RequestJson<User>
{

    int emergencyCaseId;

    String message;

    public RequestPostEmergencyCaseReport()
    {
        super("emergencyCase/report", Method.Post);
    }

    public int getEmergencyCaseId()
    {
        return emergencyCaseId;
    }

    public void setEmergencyCaseId(int emergencyCaseId)
    {
        this.emergencyCaseId = emergencyCaseId;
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
