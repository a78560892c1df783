/*
 * Serializable user profile bean carrying identity, physical description, location, alert
 * preferences and five call numbers, which SosBaseFragment reads to build its contact list. Some
 * fields are public and also have accessors, some are private behind getter/setter pairs, and some
 * are public with no accessors. None of the accessors adds checks, so each one simply reads or
 * writes its field.
 */
package com.prilano.BigBoss.model;

import com.prilano.BigBoss.object.RefreshToken;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {

	private String userName = null;

	private String name = null;

	/**
	 * Public and also exposed through getGender and setGender; writing the field directly has the
	 * same effect as the setter.
	 */
	public String gender = null;

	private String location = null;

	public String phoneNumber = null;

	private String profilePictureName = null;

	private String nickName = null;

	/**
	 * Defaults to 0 when never set. getAge boxes it and setAge unboxes its argument, so
	 * setAge(null) throws a NullPointerException.
	 */
	public int age;

	public String hairColor = null;

	public String height = null;

	public String homeAddress = null;

	public String weight = null;

	/**
	 * Coordinates kept as strings. They are independent of the double latitude and longitude
	 * below, and nothing in this class copies one form into the other.
	 */
	private String latPoint = null;

	private String longPoint = null;

	/**
	 * Stored alongside latPoint and longPoint; this class never moves values between the two
	 * pairs.
	 */
	private String latPointOld = null;

	private String longPointOld = null;

	public double latitude;

	public double longitude;

	public Date updatedAt;

	public CountryInfo country;

	/**
	 * An int that stays 0 until setGpsUpdateFreq is called.
	 */
	private int gpsUpdateFreq;

	public int getGpsUpdateFreq() {
		return gpsUpdateFreq;
	}

	public void setGpsUpdateFreq(int gpsUpdateFreq) {
		this.gpsUpdateFreq = gpsUpdateFreq;
	}

	/**
	 * Starts as Boolean false, unlike the other Boolean fields. isReceiveNotification and
	 * getReceiveNotification both return it, and setReceiveNotification(null) makes both return
	 * null.
	 */
	private Boolean receiveNotification = false;

	private String emergencyMsg;

	/**
	 * emergencyFamily, emergencyGroup and emergencyPublic have no initializer, so their getters
	 * return null until set. A caller that unboxes such a null result to boolean would throw.
	 */
	private Boolean emergencyFamily;

	private Boolean emergencyGroup;

	private Boolean emergencyPublic;

	/**
	 * The five call numbers are null until set. SosBaseFragment.setupAdapter reads them in the
	 * order hotline, user-defined, police, hospital, fire station, and passes each one to a single
	 * SOS list entry.
	 */
	private String callHotline;


	private String callPolice;


	private String callHospital;


	private String callFireStation;


	private String callUserDefine;

	public String deactivatePin;

	public String birthdate;

	public String deactivatePinFake;

	/**
	 * VehicleInfo and RefreshToken both implement Serializable, so vehicle and accessToken can
	 * serialize with the user.
	 */
	public VehicleInfo vehicle;

	public RefreshToken accessToken;

	public String email;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getProfilePictureName() {
		return profilePictureName;
	}

	public void setProfilePictureName(String profilePictureName) {
		this.profilePictureName = profilePictureName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getHairColor() {
		return hairColor;
	}

	public void setHairColor(String hairColor) {
		this.hairColor = hairColor;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLatPoint() {
		return latPoint;
	}

	public void setLatPoint(String latPoint) {
		this.latPoint = latPoint;
	}

	public String getLongPoint() {
		return longPoint;
	}

	public void setLongPoint(String longPoint) {
		this.longPoint = longPoint;
	}

	public String getLatPointOld() {
		return latPointOld;
	}

	public void setLatPointOld(String latPointOld) {
		this.latPointOld = latPointOld;
	}

	public String getLongPointOld() {
		return longPointOld;
	}

	public void setLongPointOld(String longPointOld) {
		this.longPointOld = longPointOld;
	}


	public Boolean isReceiveNotification() {
		return receiveNotification;
	}

	public void setReceiveNotification(Boolean receiveNotification) {
		this.receiveNotification = receiveNotification;
	}

	public String getEmergencyMsg() {
		return emergencyMsg;
	}

	public void setEmergencyMsg(String emergencyMsg) {
		this.emergencyMsg = emergencyMsg;
	}

	public Boolean getEmergencyFamily() {
		return emergencyFamily;
	}

	public void setEmergencyFamily(Boolean emergencyFamily) {
		this.emergencyFamily = emergencyFamily;
	}

	public Boolean getEmergencyGroup() {
		return emergencyGroup;
	}

	public void setEmergencyGroup(Boolean emergencyGroup) {
		this.emergencyGroup = emergencyGroup;
	}

	public Boolean getEmergencyPublic() {
		return emergencyPublic;
	}

	public void setEmergencyPublic(Boolean emergencyPublic) {
		this.emergencyPublic = emergencyPublic;
	}

	public Boolean getReceiveNotification() {
		return receiveNotification;
	}

	public String getCallHotline() {
		return callHotline;
	}

	public void setCallHotline(String callHotline) {
		this.callHotline = callHotline;
	}

	public String getCallPolice() {
		return callPolice;
	}

	public void setCallPolice(String callPolice) {
		this.callPolice = callPolice;
	}

	public String getCallHospital() {
		return callHospital;
	}

	public void setCallHospital(String callHospital) {
		this.callHospital = callHospital;
	}

	public String getCallFireStation() {
		return callFireStation;
	}

	public void setCallFireStation(String callFireStation) {
		this.callFireStation = callFireStation;
	}

	public String getCallUserDefine() {
		return callUserDefine;
	}

	public void setCallUserDefine(String callUserDefine) {
		this.callUserDefine = callUserDefine;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
