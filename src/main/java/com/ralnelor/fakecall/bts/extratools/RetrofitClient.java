/*
 * Builds a Gson-backed Retrofit instance for a given base URL, and checks whether a tunnel
 * interface is up.
 */
package com.ralnelor.fakecall.bts.extratools;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    // a VPN is assumed when the "tun0" interface is up
    public static boolean isVpnActive() {
        List<String> interfaceList = new ArrayList<>();
        try {
            // An exception while listing interfaces is swallowed, so the answer is then false
            // unless tun0 was already collected.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.isUp())
                    interfaceList.add(intf.getName());
            }
        } catch (Exception e) {

        }
        return interfaceList.contains("tun0");
    }

    private static Retrofit retrofit = null;

    /**
     * Each call builds a new instance, stores it in the static field and returns it; no earlier
     * instance is reused.
     */
    public static Retrofit createRetrofit(String url) {
        new HttpLoggingInterceptor();
        return retrofit= new Retrofit.Builder()
                    .baseUrl( url )
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
    }

}
