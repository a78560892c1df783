/*
 * Serializable wrapper pairing a list of model Case objects with a number and a total page count.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;
import java.util.List;

public class CaseCover implements Serializable {
    public List<Case> content;


    public int number;

    public int totalPages;

}
