/*
 * StyleAdapter still supplies the items and the view reuse; only newImageView changes. It makes
 * square cells of the side given to the constructor, with the image scaled to fill the cell and
 * cropped.
 */
package com.pelbelia.pipselfiecam.adapter;

import android.content.Context;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The effect gallery: one width x width image per item.
 */
public class EffectAdapter extends StyleAdapter {
    private final int width;

    public EffectAdapter(Context context, int[] effectItems, int width) {
        super(context, effectItems);
        this.width = width;
    }

    @Override
    protected ImageView newImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new Gallery.LayoutParams(width, width));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }
}
