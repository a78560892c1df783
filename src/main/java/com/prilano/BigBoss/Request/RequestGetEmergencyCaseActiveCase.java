/*
 * Fetches emergencyCase/activeCase by GET and decodes the data as a Case.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Case;

public class RequestGetEmergencyCaseActiveCase extends RequestJson<Case>
{

    public RequestGetEmergencyCaseActiveCase()
    {
        super("emergencyCase/activeCase", Method.Get);
    }

}
