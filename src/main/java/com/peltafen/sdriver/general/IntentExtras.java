/*
 * Intent extra keys; openLogin stores its optional session parcelable under availableSessionKey.
 */
package com.peltafen.sdriver.general;

public class IntentExtras {

    public static final String availableSessionKey = "AVAILABLE_SESSION";
    public static final String navigationForwardKey = "NAVIGATION_FORWARD";

}
