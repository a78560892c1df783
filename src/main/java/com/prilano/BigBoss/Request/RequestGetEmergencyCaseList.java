/*
 * Lists the emergency cases of the given type, which is appended to the path, using the default
 * GET.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Case;

import java.util.List;

public class RequestGetEmergencyCaseList extends RequestJson<List<Case>>
{

    public RequestGetEmergencyCaseList(String type)
    {
        super("emergencyCase/list/" + type);
    }

}
