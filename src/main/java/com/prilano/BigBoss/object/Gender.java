/*
 * Pairs a name string with a value string, both set by the constructor and public afterward.
 */
package com.prilano.BigBoss.object;

public class Gender {

    public Gender (String name, String value){
        this.name = name;
        this.value = value;
    }

    public String name;

    public String value;
}
