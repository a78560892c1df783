/*
 * One history entry that can carry a ForgotPin, a model Case and a type string.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;

public class EventHistory implements Serializable {

    public ForgotPin forgotPin;

    public Case emergencyCase;

    public String type;
}
