/*
 * Mutable phone contact with an id, name, number, type string and three int flags, with one getter
 * and one setter per field.
 */
package com.prilano.BigBoss.object;

/**
 * CONTACT CLASS OBJECT
 */
public class Contact {

    /**
     * Fields are package-private, so classes in this package can access them without the
     * accessors.
     */
    int _id;
    String _name;
    String _phone_number;
    String _type;
    /**
     * The three flags are ints rather than booleans. This class gives no meaning to particular
     * values and stores whatever is passed.
     */
    int  isEmergencyContact_Call, isEmergencyContact_Msg,isTrackingAvailable;

    /**
     * Leaves the strings null and the ints 0.
     */
    public Contact(){

    }
    /**
     * Sets all seven fields, including the id.
     */
    public Contact(int id, String name, String _phone_number,String _type, int isEmergencyContact_Call, int isEmergencyContact_Msg,int isTrackingAvailable){
        this._id = id;
        this._name = name;
        this._phone_number = _phone_number;
        this._type = _type;
        this.isEmergencyContact_Call =isEmergencyContact_Call;
        this.isEmergencyContact_Msg =isEmergencyContact_Msg;
        this.isTrackingAvailable = isTrackingAvailable;
    }

    // constructor
    public Contact(String name, String _phone_number, String _type){
        // With this constructor, _id and the three flags keep their default 0.
        this._name = name;
        this._phone_number = _phone_number;
        this._type = _type;
    }


    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }


    // getting name
    public String getName(){
        return this._name;
    }

    // setting name
    public void setName(String name){
        this._name = name;
    }


    // getting phone number
    public String getPhoneNumber(){
        return this._phone_number;
    }

    // setting phone number
    public void setPhoneNumber(String phone_number){
        this._phone_number = phone_number;
    }

    // setting type
    public void setType(String _type) {
        this._type = _type;
    }

    // getting type
    public String getType(){
        return this._type;
    }

    /**
     * Returns the stored int unchanged, as do isEmergencyContact_Msg and isTrackingAvailable, so
     * callers must compare the number themselves.
     */
    public int isEmergencyContact_Call() {
        return isEmergencyContact_Call;
    }

    public void setEmergencyContact_Call(int emergencyContact_Call) {
        isEmergencyContact_Call = emergencyContact_Call;
    }

    public int isEmergencyContact_Msg() {
        return isEmergencyContact_Msg;
    }

    public void setEmergencyContact_Msg(int emergencyContact_Msg) {
        isEmergencyContact_Msg = emergencyContact_Msg;
    }

    public int isTrackingAvailable() {
        return isTrackingAvailable;
    }

    public void setTrackingAvailable(int trackingAvailable) {
        isTrackingAvailable = trackingAvailable;
    }



}
