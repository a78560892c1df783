/*
 * Checks a string against Android's built-in email or phone pattern. The whole string must match,
 * and a null argument throws.
 */
package com.prilano.BigBoss.util;

import android.util.Patterns;

/**
 * Format checks of the account forms.
 */
public class Validate {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPhoneValid(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }
}
