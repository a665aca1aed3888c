/*
 * Answers whether the active network is cellular or Wi-Fi, choosing a path by API level. From
 * Android M (API 23) on, each check reads the transport flags of the active Network's
 * capabilities. Below that, it falls back to the older NetworkInfo type and connected state, which
 * it gets through getNetworkInfo.
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    // get network information 
    public static NetworkInfo getNetworkInfo(Context context) {  
        // getActiveNetworkInfo returns null when no network is active, so both fallback checks
        // test for null before reading type or state.
        ConnectivityManager cm = (ConnectivityManager)  
            context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        return cm.getActiveNetworkInfo();  
    }  

    // is cellular network 
    public static boolean isCellularConnected(Context context) {  
        ConnectivityManager cm = (ConnectivityManager)  
                context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        // This branch tests only the transport flag, not a connected state; a null capabilities
        // object, as with no active network, answers false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network n = cm.getActiveNetwork();
            final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
            return (nc == null || !nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) ? false : true;
        } else {
            // Before API 23 the network must be non-null, connected and of mobile type; for
            // example, a connected Wi-Fi network gives false here.
            NetworkInfo networkInfo = getNetworkInfo(context);
            return (null != networkInfo && networkInfo.isConnected()  
                    && networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) ? true : false;
        }
    }

    public static boolean isWifiConnected(Context context) {  
        ConnectivityManager cm = (ConnectivityManager)  
                context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network n = cm.getActiveNetwork();
            final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
            // Prints the capabilities, or null, to standard output on every call.
            System.out.println("_If wifi connected ..."+nc);
            return (nc == null || !nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ? false : true;
        } else {
            NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(context);
            System.out.println("_else wifi connected ..."+networkInfo);
            return (null != networkInfo  
                    && networkInfo.isConnected() 
                    && networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) ? true : false;
        }
    }
}
