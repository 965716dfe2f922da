/*
 * Holds the name of the shared preferences file ("petition") and the keys under which settings
 * such as the password, recipient address, web URL and petition title are stored.
 */
package net.allelio.adroid.petition;

public interface ConfigAttribute {

    public static final String GESTURE_STORE = "gesutreStore";
    public static final String PASSWORD = "password";
    public static final String PETITION = "petition";
    public static final String TO_EMAIL = "toEmail";
    public static final String WEB_URL = "web_url";
    public static final String PETITION_TITLE = "petition_title";

}
