/*
 * Serializable pair of a tip's title and url, both public Strings.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;

public class CrimeTips implements Serializable {
    public String title;

    public String url;
}
