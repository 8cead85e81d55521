/*
 * Application class that, before initialisation, stores the build's server host, port and URL in
 * app preferences; creation is left to the base class.
 */
package com.peltafen.driver.hy.hoangthang;

import unnamed.AppPreferences;
import unnamed.ServerAddress;

/**
 * The Class Application.
 */
public class Application extends com.peltafen.application.Application {

    @Override
    public void onPreInit() {
        AppPreferences.setServerConfig(new ServerAddress(BuildConfig.HOST,
                BuildConfig.PORT, BuildConfig.SERVER_URL));

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
