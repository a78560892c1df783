/*
 * Wraps one int value, set by the constructor and kept in a public mutable field.
 */
package com.prilano.BigBoss.object;

public class FrequencyTime {

    public FrequencyTime(int value){
        this.value = value;
    }

    public int value;
}
