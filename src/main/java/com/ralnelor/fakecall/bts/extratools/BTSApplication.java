/*
 * Application class that sets up multidex support, then initialises OneSignal push messaging and
 * asks for notification permission when the process starts.
 */
package com.ralnelor.fakecall.bts.extratools;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.onesignal.OneSignal;

public class BTSApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {

        MultiDex.install(this);
        super.onCreate();

        // Verbose logging
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);

        // OneSignal Initialization
        OneSignal.setAppId("");
        OneSignal.promptForPushNotifications();
    }

}
