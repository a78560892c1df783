/*
 * Posts profile and alert settings to user/update, with the reply parsed as a User. Every field
 * starts null and only its setter gives it a value, so a caller can send one change, such as a new
 * nickname, and the other fields stay out of the body.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

/**
 * Partial user update: only the fields that were set (non-null) form the JSON body.
 */
public class RequestUpdateUser extends RequestJson<User>
{

    private String gender;

    private String nickName;

    private String homeAddress;

    /**
     * Birthdate, height and weight are free strings, so no format, unit or range is checked here.
     */
    private String birthdate;

    private String height;

    private String weight;

    private String hairColor;

    /**
     * These are boxed Booleans. A null flag is left out of the body, while false is sent as an
     * explicit off.
     */
    private Boolean emergencyFamily;

    private Boolean emergencyGroup;

    private Boolean emergencyPublic;

    private String phoneNumber;

    /**
     * The Integer fields let 0 be sent on purpose while null stays out of the body.
     */
    private Integer countryCode;

    private Integer gpsUpdateFreq;

    /**
     * The real pin and the fake deactivation pin are separate fields, so either one can be updated
     * without the other.
     */
    private String deactivatePin;

    private String deactivatePinFake;

    public RequestUpdateUser()
    {
        super("user/update", Method.Post);
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setHomeAddress(String homeAddress)
    {
        this.homeAddress = homeAddress;
    }

    public void setBirthdate(String birthdate)
    {
        this.birthdate = birthdate;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public void setWeight(String weight)
    {
        this.weight = weight;
    }

    public void setHairColor(String hairColor)
    {
        this.hairColor = hairColor;
    }

    public void setEmergencyFamily(Boolean emergencyFamily)
    {
        this.emergencyFamily = emergencyFamily;
    }

    public void setEmergencyGroup(Boolean emergencyGroup)
    {
        this.emergencyGroup = emergencyGroup;
    }

    public void setEmergencyPublic(Boolean emergencyPublic)
    {
        this.emergencyPublic = emergencyPublic;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public void setCountryCode(Integer countryCode)
    {
        this.countryCode = countryCode;
    }

    public void setGpsUpdateFreq(Integer gpsUpdateFreq)
    {
        this.gpsUpdateFreq = gpsUpdateFreq;
    }

    public void setDeactivatePin(String deactivatePin)
    {
        this.deactivatePin = deactivatePin;
    }

    public void setDeactivatePinFake(String deactivatePinFake)
    {
        this.deactivatePinFake = deactivatePinFake;
    }
}
