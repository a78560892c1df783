/*
 * Mutable record of an action with an int id, a name, a duration split into minute and second
 * counts, and an owner string, each with a plain getter and setter.
 */
package com.prilano.BigBoss.object;

/**
 * ACTION CLASS OBJECT
 */
public class Action {

    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    int actionID;
    String actionName;
    /**
     * Minutes and seconds are kept apart and never normalized: passing 1 and 75 stores 1 and 75,
     * not 2 and 15.
     */
    int actionTime_MIN, actionTime_SEC;
    String owner;

    public Action(){
        // Default constructor
    }
    /**
     * Leaves actionID at 0, where it stays until setActionID runs.
     */
    public Action(String actionName, int actionTime_MIN, int actionTime_SEC, String owner) {
        this.actionName = actionName;
        this.actionTime_MIN = actionTime_MIN;
        this.actionTime_SEC = actionTime_SEC;
        this.owner = owner;
    }

    public Action(int actionID, String actionName, int actionTime_MIN, int actionTime_SEC, String owner) {
        this.actionID = actionID;
        this.actionName = actionName;
        this.actionTime_MIN = actionTime_MIN;
        this.actionTime_SEC = actionTime_SEC;
        this.owner = owner;
    }


    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getActionID() {
        return actionID;
    }

    public void setActionID(int actionID) {
        this.actionID = actionID;
    }

    public int getActionTime_MIN() {
        return actionTime_MIN;
    }

    public void setActionTime_MIN(int actionTime_MIN) {
        this.actionTime_MIN = actionTime_MIN;
    }

    public int getActionTime_SEC() {
        return actionTime_SEC;
    }

    public void setActionTime_SEC(int actionTime_SEC) {
        this.actionTime_SEC = actionTime_SEC;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
