/*
 * Names three action kinds, ADD, EDIT and VIEW, as enum constants.
 */
package com.prilano.BigBoss.util;

public enum ActionType {
    ADD, EDIT, VIEW
}
