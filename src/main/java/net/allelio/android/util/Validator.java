/*
 * Checks an address against Android's e-mail pattern; the whole string must match.
 */
package net.allelio.android.util;

import android.util.Patterns;

public class Validator {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
