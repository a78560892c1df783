/*
 * Requests country/list by GET and decodes the data as a list of CountryInfo.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.CountryInfo;

import java.util.List;

public class RequestGetCountryList extends RequestJson<List<CountryInfo>>
{
    public RequestGetCountryList()
    {
        super("country/list", Method.Get);
    }

}
