/*
 * Gson model for firstreport.json. Six string fields each map from a short JSON key and have a
 * getter. Prefs.init copies every field into shared preferences under the same key name.
 */
package com.ralnelor.fakecall.bts.extratools;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirstReportResponse {
    @Expose
    @SerializedName("fa")
    private String firstApp;
    @Expose
    @SerializedName("fb")
    private String firstBanner;
    @Expose
    @SerializedName("fn")
    private String firstNative;
    @Expose
    @SerializedName("fi")
    private String firstInterstitial;

    /**
     * Any getter returns null when its key is missing from the JSON.
     */
    public String getFirstApp() {
        return firstApp;
    }
    public String getFirstBanner() {
        return firstBanner;
    }
    public String getFirstInterstitial() {
        return firstInterstitial;
    }
    public String getFirstNative() {
        return firstNative;
    }
//    --------------App Ads -----
    @Expose
    @SerializedName("apa")
    private String appAdvert;
    @Expose
    @SerializedName("api")
    private String appInterstitial;

    public String getAppAdvert() {
        return appAdvert;
    }
    public String getAppInterstitial() {
        return appInterstitial;
    }


}
