/*
 * Static state shared by the screens: resource arrays indexed in step by style or effect, a bitmap
 * and a path that one screen leaves for the next, and helpers. loadSticker reads resources through
 * the application context that initialize stores, so initialize must run first. blurBitmap copies
 * the pixels into an array, runs blurRows twice (over the rows, then over the turned columns) and
 * builds a new ARGB_8888 bitmap from the result.
 */
package com.pelbelia.pipselfiecam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelbelia.pipselfiecam.R;

/**
 * What the screens share: the art of the frame styles and effects, the picture handed from one
 * screen to the next, and the blur and network helpers.
 */
public class AppUtils {
    private static Context context;

    /**
     * Style N is entry N of each style array, in the order the style grid shows them. A mask is
     * the frame's size, transparent around the shape where the photo shows; the frame is opaque
     * only outside that shape.
     */
    public static int[] styleList = {R.drawable.frame_1, R.drawable.frame_2};
    public static int[] maskResources = {R.drawable.mask_1, R.drawable.mask_2};
    public static int[] frameResources = {R.drawable.frame_1, R.drawable.frame_2};
    public static int[] stickers = {R.drawable.sticker_1, R.drawable.sticker_2};

    public static int[] effectResources = {R.drawable.effect_1, R.drawable.effect_2};
    /**
     * The effect gallery's thumbnails: item 0 is "no effect", item N shows effectResources[N - 1].
     */
    public static int[] effectItems = {R.drawable.effect_none, R.drawable.effect_1, R.drawable.effect_2};

    /**
     * Nothing here clears these two, so each keeps its last value until a screen overwrites it.
     */
    public static Bitmap editedBitmap;
    public static String imagePath;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static Bitmap loadSticker(int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Ads are allowed exactly when isNetworkAvailable reports a connected network.
     */
    public static boolean isAdAllowed(Context c) {
        return isNetworkAvailable(c);
    }

    /**
     * Returns a blurred copy: a box blur over 2 * radius + 1 pixels across, then down. A radius
     * below 0.5 gives an unblurred copy.
     */
    public static Bitmap blurBitmap(Context c, Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounded to the nearest whole pixel: a radius of 0.4 gives 0 and no pass runs, while 2.6
        // gives 3, a 7-pixel box.
        int r = Math.round(radius);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (r > 0) {
            // The first pass writes the row blur, turned, into this buffer; the second pass turns
            // it back into pixels. The result therefore ends up in pixels with its width x height
            // shape restored.
            int[] turned = new int[width * height];
            blurRows(pixels, turned, width, height, r);
            blurRows(turned, pixels, height, width, r);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each row of src with a running sum, the edge pixels repeated past the ends, and
     * writes the result turned (row y of src becomes column y of dst), so a second call with
     * width and height swapped blurs the columns and turns the picture back.
     */
    private static void blurRows(int[] src, int[] dst, int width, int height, int r) {
        // With r = 2 the span is 5, and the starting sum counts pixel 0 three times (i = -2, -1
        // and 0 all clamp to 0), plus pixels 1 and 2.
        int span = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) {
                add(sum, src[row + Math.min(Math.max(i, 0), width - 1)], 1);
            }
            for (int x = 0; x < width; x++) {
                // The four sums are alpha, red, green and blue, each floored by integer division;
                // alpha is averaged just like the colours.
                dst[x * height + y] = (sum[0] / span) << 24 | (sum[1] / span) << 16
                        | (sum[2] / span) << 8 | sum[3] / span;
                // Slides the window one step: it drops pixel x - r and adds pixel x + r + 1, each
                // clamped to the row so the edge pixels repeat.
                add(sum, src[row + Math.max(x - r, 0)], -1);
                add(sum, src[row + Math.min(x + r + 1, width - 1)], 1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int i = 0; i < 4; i++) {
            // i = 0 takes the top byte (alpha), down to i = 3 for blue; the >>> before & 0xFF
            // keeps the sign bit out.
            sum[i] += sign * (pixel >>> (24 - 8 * i) & 0xFF);
        }
    }
}
