/*
 * Retrofit endpoints, each resolving its JSON path against the creating instance's base URL.
 */
package com.ralnelor.fakecall.bts.extratools;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiRestHelper {
     @GET("firstreport.json")
     Call<FirstReportResponse> getFirstReport();

     @GET("wallpaper/wallpaper.json")
     Call<CategoryResponse> getwallpaper();

}
