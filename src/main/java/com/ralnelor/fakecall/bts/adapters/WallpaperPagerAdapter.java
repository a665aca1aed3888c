/*
 * Pages through wallpapers in a ViewPager and creates one ImageView per position when the pager
 * asks for it. Glide loads each image from the base URL stored in Prefs under appTag, followed by
 * "wallpaper/" and the item's path. The ImageView is itself the page key: isViewFromObject
 * compares identity, and destroyItem removes that same view from the container.
 */
package com.ralnelor.fakecall.bts.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.extratools.WallpaperItem;
import com.ralnelor.fakecall.bts.util.Prefs;

import java.util.ArrayList;

/**
 * One page per wallpaper, its image loaded from the base URL + "wallpaper/" + its file.
 */
public class WallpaperPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<WallpaperItem> wallpapers;
    Prefs prefs;

    public WallpaperPagerAdapter(Context context, ArrayList<WallpaperItem> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        // The URL is read per page from this Prefs. If appTag was never stored, the URL begins
        // with "notfound" and the load falls to the error icon.
        this.prefs = new Prefs(context);
    }

    @Override
    public int getCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // For example, a stored base of B and a path of p give B + "wallpaper/" + p. The base is
        // expected to end with a slash.
        String fileurl = prefs.getStringValue(Prefs.appTag, "notfound") + "wallpaper/" + wallpapers.get(position).getPath();
        Glide.with(context)
                .load(fileurl)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.icon).error(R.drawable.icon))
                .into(image);
        // The page must be in the container before it is returned, because PagerAdapter pairs the
        // returned object with a view already added.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
