/*
 * Serializable vehicle record whose six fields are all Strings defaulting to null, including
 * yearOfMade and vehiclePhoto.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;

public class VehicleInfo implements Serializable {

	
	public String  manufacturer = null;

	public String  model= null;

	public String  registrationNumber= null;

	public String  color= null;

	public String  yearOfMade= null;

	public String  vehiclePhoto= null;


}
