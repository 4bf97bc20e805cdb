/*
 * Adapter over an array of drawable ids. Count, item and id come straight from the position, and
 * getView sets the id at that position on a recycled or newly made ImageView. Subclasses change
 * only the cell itself, through newImageView.
 */
package com.pelbelia.pipselfiecam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * One image per drawable id, in the given order; the style grid's position N is style N.
 */
public class StyleAdapter extends BaseAdapter {
    private final Context context;
    private final int[] images;

    public StyleAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable id itself, boxed, not a drawable.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast on a recycled view holds because every cell comes from newImageView. Only the
        // image is reset; the cell's layout is kept.
        ImageView view = convertView == null ? newImageView(context) : (ImageView) convertView;
        view.setImageResource(images[position]);
        return view;
    }

    /**
     * A grid cell as wide as its column, as tall as the image at that width.
     */
    protected ImageView newImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                GridView.LayoutParams.WRAP_CONTENT));
        view.setAdjustViewBounds(true);
        return view;
    }
}
