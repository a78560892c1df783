/*
 * Two pin categories, COUNTDOWN and OTHERS.
 */
package com.prilano.BigBoss.util;

public enum PinType {
    COUNTDOWN,
    OTHERS
}
