/*
 * Gson model for the wallpaper JSON; the "category_list" array becomes categories, which stays
 * null when the key is absent.
 */
package com.ralnelor.fakecall.bts.extratools;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryResponse
{
    @Expose
    @SerializedName("category_list")
    private ArrayList<WallpaperItem> categories = null;
    public ArrayList<WallpaperItem> getCategories()
    {
        return categories;
    }


}
