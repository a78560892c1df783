/*
 * Message record with a single private String id that starts as null.
 */
package com.prilano.BigBoss.model;

public class BroadcastMessage {
    private String id = null;

}
