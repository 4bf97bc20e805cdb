/*
 * Lets the user lay one of several effect images over the bitmap held in AppUtils.editedBitmap,
 * then save the result. onCreate fills a gallery whose first entry restores the plain bitmap. Each
 * later entry calls applyEffect, which decodes an effect resource and blends it at alpha 70
 * through blendBitmaps into currentBitmap. The save button passes currentBitmap to saveImage.
 * saveImage writes a JPEG, adds it to the media store, stores its path in AppUtils.imagePath and
 * opens ShareActivity, which reads that path.
 */
package com.pelbelia.pipselfiecam.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.adapter.EffectAdapter;
import com.pelbelia.pipselfiecam.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SetEffetsActivity extends AppCompatActivity
{
    /**
     * The bitmap shown in preview and written on save. It starts as AppUtils.editedBitmap and each
     * gallery pick replaces it.
     */
    Bitmap currentBitmap;
    ImageView preview;
    ImageView saveButton;
    Gallery effectGallery;

    /**
     * Returns a new ARGB_8888 bitmap the size of img, with effect stretched over it at the given
     * paint alpha (0 to 255). An OutOfMemoryError reaches the caller; returns null if drawing
     * throws otherwise. effect is recycled here, so callers must not use it afterwards.
     */
    public static Bitmap blendBitmaps(Bitmap img, Bitmap effect, int alpha)
    {
        int width;
        int height;
        Bitmap scaledOverlay;
        Bitmap blended = null;
        try {
            width = img.getWidth();
            height = img.getHeight();
            // The effect is first copied onto a white-filled bitmap of its own size, so
            // transparent areas of the effect turn white and lighten img when blended instead of
            // leaving it untouched.
            Bitmap overlay = Bitmap.createBitmap(effect.getWidth(), effect.getHeight(), effect.getConfig());
            overlay.eraseColor(Color.WHITE);
            new Canvas(overlay).drawBitmap(effect, 0, 0, null);
            effect.recycle();
            blended = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Scaling ignores aspect ratio and uses no filtering: a 400x300 effect over a
            // 1080x1920 image is stretched to 1080x1920.
            scaledOverlay = Bitmap.createScaledBitmap(overlay, width, height, false);
            Canvas canvas = new Canvas(blended);
            canvas.drawBitmap(img, 0f, 0f, null);
            Paint paint = new Paint();
            // At the alpha of 70 that applyEffect passes, the overlay contributes about 70/255,
            // roughly 27 percent, and img still shows through at about 73 percent.
            paint.setAlpha(alpha);
            canvas.drawBitmap(scaledOverlay, 0, 0, paint);
        } catch (java.lang.OutOfMemoryError oom)
        {
            throw oom;
        } catch(Exception e)
        {
        }
        return blended;
    }


    private void saveImage(Bitmap bitmap)
    {
        try
        {
            if (bitmap != null)
            {
                File folder;
                String storageState = Environment.getExternalStorageState();
                // The folder is named after the app and sits on external storage when it is
                // mounted, otherwise in the app's private files directory.
                if (storageState.equals(Environment.MEDIA_MOUNTED))
                {
                    folder = new File(Environment
                            .getExternalStorageDirectory() + "/" + getString(R.string.app_name));

                }
                else
                {
                    folder = new File(getFilesDir() + "/" + getString(R.string.app_name));

                }

                boolean success = true;
                // mkdirs runs only for a missing folder; if it fails, nothing is written and the
                // method returns without any message.
                if (!folder.exists())
                {
                    success = folder.mkdirs();
                }
                if (success)
                {
                    Calendar c = Calendar.getInstance();
                    long mils = c.getTimeInMillis();
                    // The file name carries the current time in milliseconds, as
                    // Image_<millis>.jpg.
                    File imageFile = new File(folder.getAbsolutePath()
                            + File.separator + "Image_" + mils + ".jpg");
                    imageFile.createNewFile();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The whole JPEG is encoded at quality 100 into memory, then written in one
                    // call; the try-with-resources closes the file stream even if write throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    try (FileOutputStream fos = new FileOutputStream(imageFile))
                    {
                        fos.write(bos.toByteArray());
                    }
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Images.Media.DATE_TAKEN,
                            System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // DATA holds the absolute path, so the new media store entry points at the
                    // file just written.
                    values.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());
                    ContentResolver cr = getContentResolver();
                    cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);

                    try
                    {
                        // ShareActivity reads AppUtils.imagePath in its onCreate, so the path must
                        // be set before startActivity.
                        AppUtils.imagePath = imageFile.getAbsolutePath();
                        startActivity(new Intent(getApplicationContext(), ShareActivity.class));
                        Toast.makeText(getApplicationContext(), "Picture saved!", Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        } catch (java.lang.OutOfMemoryError oom)
        {
            // Running out of memory while encoding shows the generic error toast; any other
            // exception is only logged.
            oom.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.msg_wentWrong), Toast.LENGTH_SHORT).show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * effect is a drawable resource id. The blend always starts from AppUtils.editedBitmap, not
     * from currentBitmap, so switching effects replaces the previous one instead of stacking on
     * it.
     */
    public void applyEffect(int effect)
    {
        try
        {
            Bitmap effectBitmap = BitmapFactory.decodeResource(getResources(), effect);
            currentBitmap = blendBitmaps(AppUtils.editedBitmap, effectBitmap, 70);
            preview.setImageBitmap(currentBitmap);
        } catch (NullPointerException | OutOfMemoryError npe)
        {
            // An OutOfMemoryError rethrown by blendBitmaps lands here; the screen shows the error
            // message and closes.
            Toast.makeText(this, getString(R.string.msg_wentWrong), Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e)
        {

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_effects);
        try
        {
            preview = (ImageView) findViewById(R.id.imgEffectStyle);
            effectGallery = (Gallery) findViewById(R.id.gallryOvetly);
            saveButton = (ImageView) findViewById(R.id.imgStyleYes);
            currentBitmap = AppUtils.editedBitmap;
            preview.setImageBitmap(currentBitmap);
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager window = (WindowManager) getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            window.getDefaultDisplay().getMetrics(outMetrics);
            // Each gallery thumbnail gets a quarter of the screen width, for example 270 px on a
            // 1080 px wide display.
            int width = outMetrics.widthPixels / 4;
            effectGallery.setAdapter(new EffectAdapter(this, AppUtils.effectItems, width));
            effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // Position 0 is the no-effect entry, so position n maps to
                        // effectResources[n - 1]; position 3 uses effectResources[2].
                        if (position == 0)
                        {
                            currentBitmap = AppUtils.editedBitmap;
                            preview.setImageBitmap(currentBitmap);
                        } else
                            applyEffect(AppUtils.effectResources[position - 1]);
                    } catch (Exception e)
                    {

                    } catch (OutOfMemoryError oom)
                    {

                    }
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Saves whatever the preview currently shows, either the plain bitmap or the
                    // last blend.
                    saveImage(currentBitmap);
                }
            });
        } catch (Exception e)
        {

        }
    }
}
