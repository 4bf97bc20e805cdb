/*
 * Test fixture shared by the activity tests. prepare must run before each test to mount storage,
 * register the media provider and run background work synchronously. The other helpers walk the
 * app the way a user would, building each screen from the intent the previous one started.
 * framedPhoto chains photoScreen, tapAndGrant, askedForResult, pick and closeCrop, and effects
 * extends that chain to the effect screen. picture writes the two-colour JPEG that the colour
 * checks rely on, and assertColor allows for its compression.
 */
package com.pelbelia.pipselfiecam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.pelbelia.pipselfiecam.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The host's part that a device does for the app (mounted storage, its media provider), and the
 * steps through the app that the tests share: started as the launcher starts it, each screen opened
 * by the intent that the app sends.
 */
class Host {
    /**
     * Both storage permissions, in the order tapAndGrant expects the photo screen to request them;
     * the arrays are compared in order.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the media provider under the media store authority, so inserts and queries on
        // MediaStore URIs work in tests.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Background work runs at once; what it hands to the main thread waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Resolves the manifest's MAIN/LAUNCHER intent and starts that activity. */
    static Activity launch() throws ClassNotFoundException {
        // Limiting the intent to the app's own package means resolveActivity finds this app's
        // launcher entry. The class name then comes from the manifest, so the tests follow
        // whatever activity is declared there.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        launcher.setClassName(launcher.getPackage(), name);
        // setup() takes the activity through create, start and resume and makes its views visible.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
    }

    /** Starts the activity that from asked for last, which must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call consumes one
        // recorded start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        // Advances the paused main looper by one second, running the posted and delayed tasks that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Bitmap shown(Activity activity, int id) {
        // Expects the view's drawable to be a BitmapDrawable; the cast throws otherwise.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** A 200 x 200 picture: red on the left half, blue on the right. */
    static File picture(File file) throws Exception {
        // setPixels with a stride of 100 fills columns 0-99 of every row with red, leaving columns
        // 100-199 blue. The JPEG at quality 100 keeps the colours close but not exact.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        int[] red = new int[100 * 200];
        Arrays.fill(red, Color.RED);
        bitmap.setPixels(red, 0, 100, 0, 0, 100, 200);
        // Creates any missing folders, so a path under the app folder works before anything else
        // has made it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Home -> Gallery -> style N: the photo screen of that style. */
    static SetPhotoActivity photoScreen(int style) throws Exception {
        Activity main = launch();
        main.findViewById(R.id.relGallery).performClick();
        SelectStyleActivity styles = next(main, SelectStyleActivity.class);
        // The style number is used as both position and id, which matches StyleAdapter's position
        // ids.
        styles.styleGrid.performItemClick(null, style, style);
        return next(styles, SetPhotoActivity.class);
    }

    /** Taps the preview and grants the storage permission that the tap asks for. */
    static void tapAndGrant(SetPhotoActivity photo) {
        photo.findViewById(R.id.imgSlideStyle).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(photo).getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // Grants at the application level before delivering the result, so later
        // checkSelfPermission calls agree with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        photo.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** What the app asked for last with startActivityForResult, once its background work is done. */
    static ShadowActivity.IntentForResult askedForResult(Activity activity) {
        // Idling first lets the work started by the grant finish. Before that, the progress dialog
        // is still up and no picker has been started.
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Picks the two-colour picture; returns the crop screen that the app opens on it. */
    static CropImage pick(SetPhotoActivity photo, Intent picker) throws Exception {
        // The picked file lives in the cache folder, apart from the temp file the crop screen is
        // handed.
        File picked = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        // Answers the picker intent with RESULT_OK and the picked file's URI.
        shadowOf(photo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return next(photo, CropImage.class);
    }

    /** Presses the crop screen's button and hands what it returns back to the photo screen. */
    static void closeCrop(SetPhotoActivity photo, CropImage crop, int button) {
        crop.findViewById(button).performClick();
        // The crop's own intent is passed back, so the photo screen's result is matched to the
        // request that opened the crop. The result code and data are whatever the pressed button
        // set.
        shadowOf(photo).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
    }

    /** Style N with the picked picture cropped and framed. */
    static SetPhotoActivity framedPhoto(int style) throws Exception {
        SetPhotoActivity photo = photoScreen(style);
        tapAndGrant(photo);
        closeCrop(photo, pick(photo, askedForResult(photo).intent), R.id.btnCropSave);
        return photo;
    }

    /** The framed photo confirmed: the effect screen. */
    static SetEffetsActivity effects() throws Exception {
        // Always style 0.
        SetPhotoActivity photo = framedPhoto(0);
        photo.findViewById(R.id.imgLockStyleYes).performClick();
        return next(photo, SetEffetsActivity.class);
    }

    /**
     * Depth-first search in child order: returns the root itself if it matches, otherwise the
     * first match among its children, or null when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Compares each of the four bytes separately and allows a difference of up to 12, so JPEG
     * rounding passes; a larger difference fails and reports both colours in hex. Example:
     * expecting 0xFFFF0000 and reading 0xFFF40A05 passes, with differences of 11, 10 and 5.
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            int diff = Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF));
            if (diff > 12) {
                throw new AssertionError(String.format("expected #%08X, was #%08X", expected, actual));
            }
        }
    }
}
