/*
 * Serializable wrapper pairing a list of EventHistory entries with a number and a total page
 * count.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;
import java.util.List;

public class EventHistoryCover implements Serializable {

    public List<EventHistory> content;

    public int number;

    public int totalPages;
}
