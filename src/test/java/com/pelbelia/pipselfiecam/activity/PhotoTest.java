/*
 * Robolectric tests of the photo screen and the screens it leads to. They cover picking and
 * cropping a photo, framing it over a blurred copy, keeping the blur value, capturing the framed
 * layout, blending an effect and trimming a mask. Most start from Host.photoScreen or
 * Host.framedPhoto and read pixels back with Host.assertColor, whose tolerance covers JPEG
 * rounding.
 */
package com.pelbelia.pipselfiecam.activity;

import static com.pelbelia.pipselfiecam.activity.Host.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.Circle;
import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.utils.AppUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private static final int FRAME_1 = 0xFF3949AB;
    private static final int STICKER_1 = 0xFFFFEB3B;

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void pickedPhotoIsCroppedToTheMaskAndFramedOverABlurredCopy() throws Exception {
        SetPhotoActivity photo = Host.photoScreen(0);
        ((DiscreteSeekBar) photo.findViewById(R.id.seekBarStyleBlur)).setProgress(20);
        // Blur is set to 20 before any photo exists, and the tick then only warns. The check on
        // the background at the end shows that the blur still applies once a photo arrives.
        photo.findViewById(R.id.imgLockStyleYes).performClick();
        assertEquals("You have set your photo first!", ShadowToast.getTextOfLatestToast());

        Host.tapAndGrant(photo);
        // Right after the grant a progress dialog with a circle spinner is showing. It closes once
        // the picker has been started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ProgressBar spinner = progress.findViewById(R.id.progressPasscode);
        assertTrue(spinner.getIndeterminateDrawable() instanceof Circle);
        ShadowActivity.IntentForResult picker = Host.askedForResult(photo);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The picker is started with request code 0.
        assertEquals(0, picker.requestCode);
        assertFalse(progress.isShowing());

        CropImage crop = Host.pick(photo, picker.intent);
        // The crop works on a temp file at the storage root, not on the picked file. Its aspect
        // extras are the mask's pixel size, so the crop takes the mask's proportions.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg").getPath(),
                crop.getIntent().getStringExtra("image-path"));
        assertEquals(photo.maskBitmap.getWidth(), crop.getIntent().getIntExtra("aspectX", 0));
        assertEquals(photo.maskBitmap.getHeight(), crop.getIntent().getIntExtra("aspectY", 0));
        Host.closeCrop(photo, crop, R.id.btnCropSave);

        // Style 1's window is x 20-99, y 30-129: the photo's red half left, blue half right.
        Bitmap framed = Host.shown(photo, R.id.imgSlideStyle);
        assertColor(Color.RED, framed.getPixel(30, 80));
        assertColor(Color.BLUE, framed.getPixel(90, 80));
        assertColor(FRAME_1, framed.getPixel(5, 80));
        assertColor(STICKER_1, framed.getPixel(105, 14));
        Bitmap back = Host.shown(photo, R.id.imgSlideBack);
        // Six pixels into the red half, blur 20 mixes in blue.
        int nearEdge = back.getPixel(back.getWidth() / 2 - 6, 100);
        assertTrue(Color.red(nearEdge) > 60 && Color.blue(nearEdge) > 60);
    }

    @Test
    public void cropWritesTheCentredRegionBackOrLeavesThePhotoWhenCancelled() throws Exception {
        SetPhotoActivity photo = Host.photoScreen(1);
        Host.tapAndGrant(photo);
        CropImage crop = Host.pick(photo, Host.askedForResult(photo).intent);
        // Taken before Cancel, so the test can show that the displayed bitmap object is not
        // replaced.
        Bitmap before = Host.shown(photo, R.id.imgSlideStyle);
        Host.closeCrop(photo, crop, R.id.btnCropCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        String path = crop.getIntent().getStringExtra("image-path");
        // Cancel leaves the temp file whole: it is still 200 pixels wide.
        assertEquals(200, BitmapFactory.decodeFile(path).getWidth());
        assertSame(before, Host.shown(photo, R.id.imgSlideStyle));

        // A fresh crop screen on the same intent, so Save is tried on the untouched file.
        crop = Robolectric.buildActivity(CropImage.class, crop.getIntent()).setup().get();
        crop.findViewById(R.id.btnCropSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(path, shadowOf(crop).getResultIntent().getStringExtra("image-path"));
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(200, cropped.getHeight());
        // The height stays 200, so with a 200 x 200 photo the mask is at least as tall as it is
        // wide. The width is cropToAspect's floored 200 * maskWidth / maskHeight.
        assertEquals(200 * photo.maskBitmap.getWidth() / photo.maskBitmap.getHeight(), cropped.getWidth());
        // The centred region keeps the photo's middle, where red meets blue.
        assertColor(Color.RED, cropped.getPixel(cropped.getWidth() / 2 - 4, 100));
        assertColor(Color.BLUE, cropped.getPixel(cropped.getWidth() / 2 + 4, 100));
    }

    @Test
    public void blurZeroShowsThePhotoUnblurredAndTheValueIsKept() throws Exception {
        SetPhotoActivity photo = Host.framedPhoto(0);
        DiscreteSeekBar blur = photo.findViewById(R.id.seekBarStyleBlur);
        blur.setProgress(0);
        // At zero the background is the very same bitmap object as photoBitmap, not a copy.
        assertSame(photo.photoBitmap, Host.shown(photo, R.id.imgSlideBack));
        blur.setProgress(5);
        Bitmap blurred = Host.shown(photo, R.id.imgSlideBack);
        int middle = photo.photoBitmap.getWidth() / 2;
        // At 5, the middle pixel, where red meets blue, changes.
        assertNotEquals(photo.photoBitmap.getPixel(middle, 100), blurred.getPixel(middle, 100));
        // A new screen on the same intent reads the kept value back, so the blur setting outlives
        // the activity.
        SetPhotoActivity again = Robolectric.buildActivity(SetPhotoActivity.class, photo.getIntent()).setup().get();
        assertEquals(5, ((DiscreteSeekBar) again.findViewById(R.id.seekBarStyleBlur)).getProgress());
    }

    @Test
    public void tickCapturesTheFramedLayoutAndOpensEffects() throws Exception {
        SetPhotoActivity photo = Host.framedPhoto(0);
        photo.findViewById(R.id.imgLockStyleYes).performClick();
        View layout = photo.findViewById(R.id.relForSaveEffecs);
        // editedBitmap is the framed layout drawn at its laid-out size.
        assertEquals(layout.getWidth(), AppUtils.editedBitmap.getWidth());
        assertEquals(layout.getHeight(), AppUtils.editedBitmap.getHeight());
        assertColor(FRAME_1, AppUtils.editedBitmap.getPixel(layout.getWidth() / 2, 2));
        Host.next(photo, SetEffetsActivity.class);
        // Opening the effect screen finishes the photo screen and removes the temp file.
        assertTrue(photo.isFinishing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg").exists());
    }

    @Test
    public void effectIsBlendedAtAlpha70AndItemZeroRemovesIt() throws Exception {
        SetEffetsActivity effects = Host.effects();
        Gallery gallery = effects.findViewById(R.id.gallryOvetly);
        assertEquals(AppUtils.effectItems.length, gallery.getAdapter().getCount());
        // Gallery item 1 is effectResources[0].
        gallery.performItemClick(null, 1, 1);
        // The blend at (3, 3) is checked against the base pixel at (3, 3) and the effect art's
        // pixel (0, 0), mixed per channel by mix.
        int base = AppUtils.editedBitmap.getPixel(3, 3);
        int effect = BitmapFactory.decodeResource(effects.getResources(), AppUtils.effectResources[0]).getPixel(0, 0);
        int blended = Host.shown(effects, R.id.imgEffectStyle).getPixel(3, 3);
        assertColor(Color.rgb(mix(Color.red(base), Color.red(effect)), mix(Color.green(base), Color.green(effect)),
                mix(Color.blue(base), Color.blue(effect))), blended);
        gallery.performItemClick(null, 0, 0);
        // Item 0 puts editedBitmap itself back, not a blended copy.
        assertSame(AppUtils.editedBitmap, Host.shown(effects, R.id.imgEffectStyle));
    }

    /**
     * The expected channel for an effect weight of 70 out of 255. Example: a photo channel of 255
     * with an effect channel of 0 gives 255 * 185 / 255 = 185.
     */
    private static int mix(int photo, int effect) {
        return (photo * (255 - 70) + effect * 70) / 255;
    }

    @Test
    public void trimBitmapCutsToTheShapeAndKeepsItsOffsets() throws Exception {
        SetPhotoActivity photo = Host.photoScreen(0);
        // A 50 x 40 transparent mask with a white 20 x 20 square starting at (10, 5). trimBitmap
        // must return just the square and record its top-left corner in offsetX and offsetY.
        Bitmap mask = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        for (int y = 5; y < 25; y++) {
            for (int x = 10; x < 30; x++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap trimmed = photo.trimBitmap(mask);
        assertEquals(10, photo.offsetX);
        assertEquals(5, photo.offsetY);
        assertEquals(20, trimmed.getWidth());
        assertEquals(20, trimmed.getHeight());
        for (int y = 0; y < trimmed.getHeight(); y++) {
            for (int x = 0; x < trimmed.getWidth(); x++) {
                assertEquals(Color.WHITE, trimmed.getPixel(x, y));
            }
        }
    }
}
