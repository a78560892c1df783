/*
 * Saves the user's vehicle details through vehicle/update, with the reply parsed as VehicleInfo.
 * The four text fields stay null until they are set.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.VehicleInfo;

/**
 * yearOfMade is sent only when it was set.
 */
public class RequestPostVehicleUpdate extends RequestJson<VehicleInfo>
{

    private String manufacturer;

    private String model;

    private String registrationNumber;

    private String color;

    /**
     * It is boxed so that an unknown year can stay null instead of becoming year 0.
     */
    private Integer yearOfMade;

    public RequestPostVehicleUpdate()
    {
        super("vehicle/update", Method.Post);
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public void setRegistrationNumber(String registrationNumber)
    {
        this.registrationNumber = registrationNumber;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public void setYearOfMade(Integer yearOfMade)
    {
        this.yearOfMade = yearOfMade;
    }
}
