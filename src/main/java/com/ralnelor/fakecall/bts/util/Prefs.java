/*
 * Wraps a private SharedPreferences file named USER_DETAILS. It offers typed getters and setters
 * for call settings plus a generic string store. Each setter commits to disk before returning.
 * init stores the base URL, then fetches firstreport.json in the background and stores its six
 * values under their JSON names, so readers see them only after the response arrives.
 */
package com.ralnelor.fakecall.bts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.extratools.ApiRestHelper;
import com.ralnelor.fakecall.bts.extratools.FirstReportResponse;
import com.ralnelor.fakecall.bts.extratools.RetrofitClient;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Prefs {
    public static String rateAppKey="rateapp";

    public static String appTag="BTSVIDEOCALL";
    /**
     * These keys equal the JSON names in FirstReportResponse, so each stored value and its source
     * field share one name.
     */
    public static String firstAppKey="fa";
    public static String firstBannerKey="fb";
    public static String firstNativeKey="fn";
    public static String firstInterstitialKey="fi";

    public static String appAdvertKey="apa";
    public static String appInterstitialKey="api";

    public static String CLICK_COUNT="clickcount";



    /**
     * One editor, created in the constructor, is reused by every setter; each put is followed by
     * commit.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    int counter = 0;
    Context context;

    public Prefs(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("USER_DETAILS", Context.MODE_PRIVATE);
        editor = sp.edit();
    }
    /**
     * Stores the base URL from the base_url setting under appTag, then fetches firstreport.json
     * from it and stores each value under the key equal to its JSON name.
     */
    public void init() {
        // The request's base URL is the value just stored; Retrofit rejects a base URL that does
        // not end in '/'.
        setStringValue(appTag, context.getString(R.string.base_url));
        RetrofitClient.createRetrofit(getStringValue(appTag, "notfound")).create(ApiRestHelper.class)
                .getFirstReport().enqueue(new Callback<FirstReportResponse>() {
            @Override
            public void onResponse(Call<FirstReportResponse> call, Response<FirstReportResponse> response) {
                // body is null for a non-2xx response, and then nothing is stored. A field missing
                // from the JSON is null, and putString with null removes that key, so later reads
                // return their default.
                FirstReportResponse report = response.body();
                if (report != null) {
                    setStringValue(firstAppKey, report.getFirstApp());
                    setStringValue(firstBannerKey, report.getFirstBanner());
                    setStringValue(firstNativeKey, report.getFirstNative());
                    setStringValue(firstInterstitialKey, report.getFirstInterstitial());
                    setStringValue(appAdvertKey, report.getAppAdvert());
                    setStringValue(appInterstitialKey, report.getAppInterstitial());
                }
            }

            @Override
            public void onFailure(Call<FirstReportResponse> call, Throwable t) {
            }
        });
    }

    public String getName() {
        // Returns the literal "Name" until setName has run.
        return sp.getString("Name", "Name");
    }

    public void setName(String name) {
        editor.putString("Name", name);

        editor.commit();

    }
    public void setNumber(String number) {
        editor.putString("Number", number);
        editor.commit();

    }

    // selected video

    public String getVideo(){
        // Returns "vid4" until a video is chosen.
        return sp.getString( "Video","vid4");
    }

    public void setVideo(String video){
        editor.putString("Video",video);
        editor.commit();
    }

    //image name for select wallpaper
    public String getImageName() {
        return sp.getString("imagename", "");
    }

    public void setImageName(String name) {
        editor.putString("imagename", name);
        editor.commit();
    }

    // selected theme
    public int getTheme() {
        // Theme index starts at 0 until set.
        return sp.getInt("themet", 0);
    }

    public void setTheme(int theme) {
        editor.putInt("themet", theme);
        editor.commit();
    }

    //group start first time Select type of group
    public boolean isGroupTypeSelected() {
        return sp.getBoolean("typesgroupselecte", false);
    }

    public void setGroupTypeSelected(boolean type) {
        editor.putBoolean("typesgroupselecte",type);
        editor.commit();
    }

    public boolean getTypeFlag() {
        return sp.getBoolean("typeboolean", false);
    }

    public void setTypeFlag(boolean type) {
        editor.putBoolean("typeboolean",type);
        editor.commit();
    }


    /**
     * The caller supplies the default, so the first read returns defValue.
     */
    public int getGroupCallCounter(int defValue) {
        return sp.getInt("getgroupcallcounter", defValue);
    }

    public void setGroupCallCounter(int typeNumber) {
        editor.putInt("getgroupcallcounter",typeNumber);
        editor.commit();
    }

    public int getGroupNumber(int defValue){
        return sp.getInt("getgroupnumber",defValue);
    }

    public void setGroupNumber(int typeNumber) {
        editor.putInt("getgroupnumber", typeNumber);
        editor.commit();
    }


    /**
     * Builds the DCIM path plus a dot-prefixed folder and a trailing separator, creating the
     * folder if it is absent. The path is returned whether or not mkdirs succeeds.
     */
    public static String getVideoFolderPath() {
        StringBuilder videoFolderPath = new StringBuilder();
        videoFolderPath.append(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath());
        videoFolderPath.append(File.separator);
        videoFolderPath.append(".BTS_Video_Call");
        videoFolderPath.append(File.separator);

        File folder  = new File(videoFolderPath.toString());
        if(folder .exists()){
            return videoFolderPath.toString();
        }else {
             folder.mkdirs();
            return  videoFolderPath.toString();
        }
    }
    /**
     * getInt throws ClassCastException if the key holds a value of another type.
     */
    public Integer getIntValue(String keyValue,Integer defValue) {
        return sp.getInt(keyValue,defValue);
    }
    public String getStringValue(String keyValue,String defValue) {
        return sp.getString(keyValue,defValue);
    }

    /**
     * Commits on the calling thread, so the six writes in init's callback each reach disk
     * separately.
     */
    public void setStringValue(String keyValue,String value) {
        editor.putString(keyValue, value);
        editor.commit();
    }

}
