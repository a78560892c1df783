/*
 * Fetches user/detail by the default GET and decodes the reply as a User. The profile fields are
 * private and the class declares no setters, so every instance holds Java defaults: null for the
 * strings and for lastUpdateDate, zero for the numbers and false for the flags. These defaults are
 * what getBody serializes.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

public class RequestGetUser extends RequestJson<User>{

    private String userName;

    private String nickName;

    private int age;

    private String gender;

    private String hairColor;

    private String homeAddress;

    private String height;

    private String weight;

    private String phoneNumber;

    private String emergencyMsg;

    private int countryCode;

    private String latPoin;

    private String longPoint;

    private String os;

    private String osVersion;

    private String phoneModel;

    private long creationDate;

    private Long lastUpdateDate;

    private String latPointOld;

    private String longPointOld;

    private String location;

    private boolean receiveNotification;

    private boolean emergencyPublic;

    private boolean emergencyFamily;

    private boolean emergencyGroup;

    private boolean activated;

    private String profilePictureName;

    public RequestGetUser()
    {
        super("user/detail");
    }
}
