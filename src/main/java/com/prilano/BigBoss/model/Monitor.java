/*
 * Serializable record of an id, an owning User, a type and a content string.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;

public class Monitor implements Serializable {
    public int id;

    public User owner;

    public String type;

    public String content;
}
