/*
 * Mutable crime case record whose fifteen fields are all Strings, each initialized to the empty
 * string, so an unset field reads as "" rather than null. It is distinct from model.Case, which
 * uses typed fields such as int, Date and double. This one keeps CreationDate, caseTime and
 * caseDate as three separate strings.
 */
package com.prilano.BigBoss.object;

import java.io.Serializable;

/**
 *  CRIME CASE OBJECT
 */
public class Case implements Serializable {

    /**
     * Fields are package-private, so classes in this package can use them without the accessors.
     * Because all of them are Strings, they serialize with the instance.
     */
    String CASE_ID = "";

    String Username = "";

    String SubjectName = "";

    String Description = "";

    String Category = "";

    String Nickname = "";

    String CreationDate = "";

    /**
     * Coordinates are stored as text with no parsing or range check here, so callers must convert
     * them to numbers themselves.
     */
    String latPoint = "";

    String lonPoint = "";

    String Status = "";

    String caseImage = "";

    String caseTime = "";

    String caseDate = "";

    String locationName = "";

    String userProfileImage = "";

    /**
     * Leaves every field at its empty-string default.
     */
    public Case(){}

    /**
     * Sets ten of the fields. caseImage, caseTime, caseDate, locationName and userProfileImage
     * stay empty until their setters run. A null argument is stored as null, replacing the
     * empty-string default, and the same holds for every setter.
     */
    public Case(String CASE_ID, String username, String subjectName, String description, String category, String nickname, String creationDate, String latPoint, String lonPoint, String status) {
        this.CASE_ID = CASE_ID;
        Username = username;
        SubjectName = subjectName;
        Description = description;
        Category = category;
        Nickname = nickname;
        CreationDate = creationDate;
        this.latPoint = latPoint;
        this.lonPoint = lonPoint;
        Status = status;
    }

    public String getCaseImage() {
        return caseImage;
    }

    public void setCaseImage(String caseImage) {
        this.caseImage = caseImage;
    }

    /**
     * Reads and writes the capitalized Status field that the constructor also sets.
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getCASE_ID() {
        return CASE_ID;
    }

    public void setCASE_ID(String CASE_ID) {
        this.CASE_ID = CASE_ID;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public String getLatPoint() {
        return latPoint;
    }

    public void setLatPoint(String latPoint) {
        this.latPoint = latPoint;
    }

    public String getLonPoint() {
        return lonPoint;
    }

    public void setLonPoint(String lonPoint) {
        this.lonPoint = lonPoint;
    }

    public String getCaseTime() {
        return caseTime;
    }

    public void setCaseTime(String caseTime) {
        this.caseTime = caseTime;
    }

    public String getCaseDate() {
        return caseDate;
    }

    public void setCaseDate(String caseDate) {
        this.caseDate = caseDate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getUserProfileImage() {
        return userProfileImage;
    }

    public void setUserProfileImage(String userProfileImage) {
        this.userProfileImage = userProfileImage;
    }
}
