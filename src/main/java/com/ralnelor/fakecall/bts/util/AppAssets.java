/*
 * Holds static resource tables and a second copy of the network checks. The tables are theme
 * drawables, app names and member names paired with images. Cellular and Wi-Fi checks pick
 * capability flags from API 23 on, or the older NetworkInfo below it. isNetworkConnected counts a
 * network as usable only when one of these two checks passes, so another transport type such as
 * Ethernet answers false.
 */
package com.ralnelor.fakecall.bts.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.ralnelor.fakecall.bts.R;

public class AppAssets {


    /**
     * Six drawables, valid indexes 0 to 5.
     */
    public static final int[] themeImages = {R.drawable.theme1,R.drawable.theme2,
            R.drawable.theme3, R.drawable.theme4, R.drawable.theme5, R.drawable.theme6};

    /**
     * Six names, the same count as themeImages.
     */
    public static final String[] appNames=new String[]{"WhatsApp","Skype","Messenger",
            "Duo","Hike","Snapchat"};


    /**
     * Seven names, in the same order as the seven drawables of memberImages, so one index picks a
     * matching name and image.
     */
    public static final String[] memberNames = {"Jimin","J-Hope","Jung kook","Suga","V Taehyung","jin","RM"};


    public static final int[] memberImages = {
            R.drawable.jimin,
            R.drawable.jhope,
            R.drawable.jungkook,
            R.drawable.suga,
            R.drawable.vtaehyung,
            R.drawable.kimseokjin,
            R.drawable.kimnamjoon
    };

    /**
     * Returns null when there is no active network.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
    // is cellular network
    public static boolean isCellularConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23, only the transport flag of the active network decides; null capabilities
        // give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network n = cm.getActiveNetwork();
            final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
            return (nc == null || !nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) ? false : true;
        } else {
            // Before API 23 the network must be non-null, connected and of mobile type.
            NetworkInfo networkInfo = getNetworkInfo(context);
            return (null != networkInfo && networkInfo.isConnected()
                    && networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE));
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network n = cm.getActiveNetwork();
            final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
            // Prints the capabilities, or null, to standard output on each call.
            System.out.println("_If wifi connected ..."+nc);
            return (nc == null || !nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ? false : true;
        } else {
            // The same null and connected checks as the cellular fallback, but matching the Wi-Fi
            // type.
            NetworkInfo networkInfo = getNetworkInfo(context);
            System.out.println("_else wifi connected ..."+networkInfo);
            return (null != networkInfo
                    && networkInfo.isConnected()
                    && networkInfo.getType() == (ConnectivityManager.TYPE_WIFI));
        }
    }
    // check network
    public static boolean isNetworkConnected(Context context) {
        //  Use this for internet check
        return isCellularConnected(context) || isWifiConnected(context);
    }

}
