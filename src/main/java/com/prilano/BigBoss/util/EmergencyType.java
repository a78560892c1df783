/*
 * Two emergency categories, GROUP and FAMILY.
 */
package com.prilano.BigBoss.util;

public enum EmergencyType {
    GROUP,
    FAMILY;
}
