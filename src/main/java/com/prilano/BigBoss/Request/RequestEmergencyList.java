/*
 * Fetches emergencies as a list, with the list type appended as the last path segment, using the
 * default GET.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Emergency;

import java.util.List;

public class RequestEmergencyList extends RequestJson<List<Emergency>>
{
    public RequestEmergencyList(String type)
    {
        super("emergency/list/" + type);
    }

}
