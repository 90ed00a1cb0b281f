package com.lorlatia.zt.abjad;

import android.app.Application;

import com.lorlatia.zt.login.User;

/**
 * Holds the signed-in identity for the whole app. userId is "" for a guest.
 */
public class ApplicationData extends Application {
    public String userId = "";
    public User user;
    public String sessionToken = "";
}
