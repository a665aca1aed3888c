/*
 * Carries one wallpaper file name. Gson fills it from the server's JSON, and screens pass it as a
 * Parcelable; HomeTest reads a list of these from the "wallpaper" extra. writeToParcel and the
 * Parcel constructor handle only path, so CREATOR rebuilds an equal item.
 */
package com.ralnelor.fakecall.bts.extratools;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wallpaper of wallpaper/wallpaper.json's category_list. path is the image's file name under
 * the server's wallpaper/ folder.
 */
public class WallpaperItem implements Parcelable {
    @Expose
    @SerializedName("path")
    private String path;

    /**
     * The only constructor takes a Parcel. Gson creates instances without calling it.
     */
    protected WallpaperItem(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<WallpaperItem> CREATOR = new Creator<WallpaperItem>() {
        @Override
        public WallpaperItem createFromParcel(Parcel in) {
            return new WallpaperItem(in);
        }

        @Override
        public WallpaperItem[] newArray(int size) {
            return new WallpaperItem[size];
        }
    };
}
