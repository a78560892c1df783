/*
 * Plain record of a message text, its int id and a createdBy string.
 */
package com.prilano.BigBoss.object;

public class EmergencyMessage {

    public String createdBy;

    public int id;

    public String message;
}
