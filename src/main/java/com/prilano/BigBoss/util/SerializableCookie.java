/*
 * Holds one Apache Cookie in a final field. Java serialization writes the cookie along with the
 * wrapper and throws NotSerializableException if the cookie's class is not Serializable.
 */
package com.prilano.BigBoss.util;

import org.apache.http.cookie.Cookie;

import java.io.Serializable;

/**
 * Wraps an Apache cookie for Java serialization; the cookies the Apache client keeps
 * (BasicClientCookie) are Serializable themselves.
 */
public class SerializableCookie implements Serializable {

    private final Cookie cookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }
}
