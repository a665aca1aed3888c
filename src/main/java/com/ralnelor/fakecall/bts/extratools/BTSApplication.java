package com.ralnelor.fakecall.bts.extratools;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.onesignal.y2;

public class BTSApplication extends MultiDexApplication {

    /**
     * MultiDex has to be installed here, before any class from a secondary dex file is loaded.
     */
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
        y2.G1(y2.z.VERBOSE, y2.z.NONE);
        y2.L0(this);

        // OneSignal Initialization
        y2.D1("");
        y2.f1();
    }

}
