/*
 * Initializes the Audience Network ads SDK with the application context when the app process is
 * created, before activities load banners.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class YourApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(getApplicationContext());


        if (AudienceNetworkAds.isInAdsProcess(this)) {
        }
    }

}
