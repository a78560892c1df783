/*
 * Serializable pair of an accessToken string and a status string; User keeps one in its
 * accessToken field.
 */
package com.prilano.BigBoss.object;

import java.io.Serializable;

public class RefreshToken implements Serializable {

    public String accessToken;
    public String status;
}
