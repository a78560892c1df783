/*
 * Serializable holder for a single public message string.
 */
package com.prilano.BigBoss.object;

import java.io.Serializable;

public class MessageData implements Serializable {

    public String message;
}
