/*
 * onCreate decodes the file named by the "image-path" extra and cuts it with cropToAspect to the
 * "aspectX":"aspectY" extras, which default to 1:1 when absent. It keeps the cut bitmap and the
 * path in fields for onClick and shows the bitmap. Save compresses that bitmap as JPEG over the
 * same file and puts the path in the result. Either button then finishes the screen.
 */
package com.pelbelia.pipselfiecam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelbelia.pipselfiecam.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the "image-path" extra to the largest centred region of aspectX:aspectY.
 * Save writes that region back to the same path and returns RESULT_OK with "image-path"; Cancel
 * and Back return RESULT_CANCELED and leave the file as it was.
 */
public class CropImage extends Activity implements View.OnClickListener {
    private String imagePath;
    private Bitmap cropped;

    /**
     * Compares width * aspectY with height * aspectX in long arithmetic. When the first is larger
     * the picture is too wide, so the height is kept and the width is floored to height * aspectX
     * / aspectY; otherwise the width is kept and the height is derived the same way. Example: 200
     * x 200 at 80:100 gives 20000 > 16000, so the width becomes 160 and the left edge (200 - 160)
     * / 2 = 20.
     */
    public static Bitmap cropToAspect(Bitmap bitmap, int aspectX, int aspectY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((long) width * aspectY > (long) height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("image-path");
        cropped = cropToAspect(BitmapFactory.decodeFile(imagePath),
                intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1));
        ((ImageView) findViewById(R.id.imgCrop)).setImageBitmap(cropped);
        findViewById(R.id.btnCropSave).setOnClickListener(this);
        findViewById(R.id.btnCropCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCropSave) {
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // Reached only when no IOException was thrown, so a failed write keeps the default
                // RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
            } catch (IOException e) {
                Log.e("CropImage", "Could not write the cropped image", e);
            }
        }
        finish();
    }
}
