/*
 * Shows the theme names in a RecyclerView grid and pairs each position with the image at the same
 * index of AppAssets.themeImages. The cell whose position equals the theme stored in Prefs gets
 * the primary colour as its background. A tap writes the tapped position to Prefs and rebinds
 * every cell, so the highlight moves to the new cell. Positions are used as theme numbers, so
 * names and themeImages must stay in the same order, and themeImages needs at least as many
 * entries as names.
 */
package com.ralnelor.fakecall.bts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.util.AppAssets;
import com.ralnelor.fakecall.bts.util.Prefs;

/**
 * The call themes as a grid, each name with its picture from AppAssets.themeImages. A tap saves
 * the position as the theme, which marks that cell as chosen.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {
    String[] names;
    Context context;
    Prefs prefs;

    public ThemeAdapter(Context context, String[] names, Prefs prefs) {
        this.context = context;
        this.names = names;
        this.prefs = prefs;
    }

    @Override
    public int getItemCount() {
        // A null names array counts as an empty grid, so nothing is bound.
        return names == null ? 0 : names.length;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        holder.image.setImageResource(AppAssets.themeImages[position]);
        holder.title.setText(names[position]);
        // A background of 0 clears the highlight. This is needed because a recycled cell may still
        // carry the colour from the position it showed before.
        holder.itemView.setBackgroundResource(prefs.getTheme() == position ? R.color.colorPrimary : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the holder's current position, not the one it was bound
                // at. notifyDataSetChanged rebinds all cells. For example, with theme 2 stored, a
                // tap on cell 4 stores 4, cell 2 drops to background 0 and cell 4 turns
                // colorPrimary.
                prefs.setTheme(holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps the image and title views of one layout_group_list cell, so binding does not search
     * the view tree each time.
     */
    class ThemeHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ThemeHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.circleImageview);
            title = itemView.findViewById(R.id.txttitle);
        }
    }
}
