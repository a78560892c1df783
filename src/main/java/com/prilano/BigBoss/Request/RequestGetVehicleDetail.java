/*
 * Fetches vehicle/detail by GET and decodes the reply as a VehicleInfo.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.VehicleInfo;

public class RequestGetVehicleDetail extends RequestJson<VehicleInfo>
{
    public RequestGetVehicleDetail()
    {
        super("vehicle/detail", Method.Get);
    }
}
