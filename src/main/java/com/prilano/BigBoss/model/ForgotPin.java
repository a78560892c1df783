/*
 * Serializable record of a pin with its id, creation Date and creating User.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;
import java.util.Date;

public class ForgotPin implements Serializable {

    public User createdBy;

    public String pin;

    public Date createdAt;

    public int id;
}
