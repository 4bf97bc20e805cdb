// Stand-in for SpinKit's Circle spinner: twelve dots in a ring, one of them lit. A ProgressBar
// animates a drawable like this one by stepping its level, which moves the lit dot round.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Circle extends Drawable {
    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float ring = Math.min(b.width(), b.height()) / 2f;
        float dot = ring / 6f;
        int lit = getLevel() * DOTS / 10001;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setColor(i == lit ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(b.exactCenterX() + (float) Math.sin(angle) * (ring - dot),
                    b.exactCenterY() - (float) Math.cos(angle) * (ring - dot), dot, paint);
        }
    }

    /**
     * This stub moves only when its level changes; SpinKit's Circle animates itself once start()
     * is called, which this one lacks.
     */
    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
