/*
 * Robolectric tests of saving, sharing and the library of saved pictures, all built around the
 * PipSelfieCam folder on external storage. Each test starts from Host.prepare. saved() walks
 * through the photo and effect screens and taps the tick to reach the share screen. pictures()
 * writes files into the folder and adds their media store rows. library() opens the library from
 * the home screen and lets its loading finish before returning it.
 */
package com.pelbelia.pipselfiecam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private File folder;

    @Before
    public void setUp() {
        Host.prepare();
        // The folder the tick saves into and the tests fill with pictures.
        folder = new File(Environment.getExternalStorageDirectory(), "PipSelfieCam");
    }

    private ShareActivity saved() throws Exception {
        SetEffetsActivity effects = Host.effects();
        // The effect screen's tick saves the picture and opens the share screen.
        effects.findViewById(R.id.imgStyleYes).performClick();
        return Host.next(effects, ShareActivity.class);
    }

    /** Pictures in the folder, each with its media row as a device's media scan gives it. */
    private File[] pictures(String... names) throws Exception {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = Host.picture(new File(folder, names[i]));
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, files[i].getAbsolutePath());
            // Only the DATA column, the file's absolute path, is filled in.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        return files;
    }

    private LibraryActivity library() throws Exception {
        Activity main = Host.launch();
        main.findViewById(R.id.relCollection).performClick();
        LibraryActivity library = Host.next(main, LibraryActivity.class);
        // Runs the work the library posts to the main thread, so its list is filled before any
        // assertion reads it.
        Host.idle();
        return library;
    }

    private static View item(LibraryActivity library, int position) {
        // getChildAt counts laid-out children, so this reaches only items the recycler view has
        // laid out.
        return ((RecyclerView) library.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    private static String selected(LibraryActivity library) {
        return ((TextView) library.findViewById(R.id.txt_selectedST)).getText().toString();
    }

    @Test
    public void tickSavesAJpegIntoTheAppFolderAndSharesIt() throws Exception {
        ShareActivity share = saved();
        File[] saved = folder.listFiles();
        // Exactly one file, named Image_ followed by digits and .jpg; its path also becomes
        // AppUtils.imagePath for sharing.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image_\\d+\\.jpg"));
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(saved[0].getAbsolutePath(), AppUtils.imagePath);
        assertEquals(AppUtils.editedBitmap.getWidth(), Host.shown(share, R.id.imgFinalView).getWidth());
    }

    /** The receiving app can read the saved picture through the stream that the intent hands on. */
    private static void assertSendsThePicture(Intent sent) throws Exception {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The read-grant flag lets the receiving app open the content URI. The bytes read through
        // that URI must match the saved file exactly.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            byte[] picture = Files.readAllBytes(new File(AppUtils.imagePath).toPath());
            byte[] read = new byte[picture.length];
            new DataInputStream(in).readFully(read);
            assertArrayEquals(picture, read);
        }
    }

    @Test
    public void iconsSendThePictureToTheirAppOrSayItIsMissing() throws Exception {
        ShareActivity share = saved();
        share.findViewById(R.id.imgShMore).performClick();
        // The generic share icon wraps the send intent in a chooser.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsThePicture((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.imgShWt).performClick();
        Host.idle();
        Intent sent = shadowOf(share).getNextStartedActivity();
        // The targeted icon sets the package on the send intent itself.
        assertEquals("com.whatsapp", sent.getPackage());
        assertSendsThePicture(sent);

        // The next icon's app has no registered activity, so a toast says it is missing and the
        // most recent dialog is no longer showing.
        share.findViewById(R.id.imgShFb).performClick();
        Host.idle();
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareWithNoPictureSaysSo() throws Exception {
        ShareActivity share = saved();
        // With no path, any share icon answers with the not-found message.
        AppUtils.imagePath = null;
        share.findViewById(R.id.imgShInsta).performClick();
        Host.idle();
        assertEquals(share.getString(R.string.msg_imgNotFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionShowsEverySavedPictureAndTappingOneSharesIt() throws Exception {
        // With storage unmounted, the library shows a toast and the empty-state text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        LibraryActivity library = library();
        assertEquals(library.getString(R.string.msg_SDnotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, library.findViewById(R.id.txtNoImageSaved).getVisibility());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        library = library();
        assertEquals(View.VISIBLE, library.findViewById(R.id.txtNoImageSaved).getVisibility());
        // Two indexed pictures hide the empty text and give two rows. Tapping the second opens the
        // share screen on its path, showing the 200-pixel-wide picture.
        pictures("a.jpg", "b.jpg");
        library = library();
        assertEquals(View.GONE, library.findViewById(R.id.txtNoImageSaved).getVisibility());
        assertEquals(2, ((RecyclerView) library.findViewById(R.id.recycler_view)).getChildCount());
        item(library, 1).performClick();
        ShareActivity share = Host.next(library, ShareActivity.class);
        assertEquals(library.filePaths[1], AppUtils.imagePath);
        assertEquals(200, Host.shown(share, R.id.imgFinalView).getWidth());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheChosenPictures() throws Exception {
        // Three files are on disk, two of them with media rows, and the library shows all three,
        // since item 2 is tapped below.
        pictures("a.jpg", "c.jpg");
        // One the media store never indexed.
        Host.picture(new File(folder, "b.jpg"));
        LibraryActivity library = library();
        // Copied before any deletion, so the surviving path can be compared with what was shown.
        String[] shown = library.filePaths.clone();
        // A long press enters selection mode with that item selected, and a tap on it unselects
        // it. Delete with nothing selected shows the not-found message.
        item(library, 0).performLongClick();
        assertEquals(View.VISIBLE, library.findViewById(R.id.layout_selectiontoolbar).getVisibility());
        assertEquals("1", selected(library));
        item(library, 0).performClick();
        assertEquals("0", selected(library));
        library.findViewById(R.id.img_deleteST).performClick();
        assertEquals(library.getString(R.string.msg_imgNotFound), ShadowToast.getTextOfLatestToast());
        // Back leaves selection mode and hides its toolbar instead of finishing the screen.
        library.onBackPressed();
        Host.idle();
        assertFalse(library.isFinishing());
        assertEquals(View.GONE, library.findViewById(R.id.layout_selectiontoolbar).getVisibility());

        item(library, 0).performLongClick();
        // Selects items 0 and 2. Deleting them asks first, and ticking the dialog's box before
        // confirming leaves only item 1.
        item(library, 2).performClick();
        assertEquals("2", selected(library));
        library.findViewById(R.id.img_deleteST).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        Host.find(ask.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertArrayEquals(new String[]{shown[1]}, library.filePaths);
        assertEquals(library.getString(R.string.msgDaletePhotoSucessfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) library.findViewById(R.id.recycler_view)).getChildCount());

        // With the box ticked, the next delete skips the question: the latest dialog is still the
        // earlier one. The delete empties the folder on disk, the unindexed file included.
        item(library, 0).performLongClick();
        library.findViewById(R.id.img_deleteST).performClick();
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertEquals(0, folder.listFiles().length);
        assertEquals(View.VISIBLE, library.findViewById(R.id.txtNoImageSaved).getVisibility());
    }

    @Test
    public void storageGrantShowsTheLongPressHintUntilItsBoxIsTicked() throws Exception {
        // The first pass leaves the hint's box unticked, so the hint returns on the next visit;
        // the second pass ticks it.
        for (boolean tick : new boolean[]{false, true}) {
            LibraryActivity library = library();
            ShadowActivity.PermissionsRequest asked = shadowOf(library).getLastRequestedPermission();
            assertEquals(777, asked.requestCode);
            // The test answers the request itself, granting both entries.
            library.onRequestPermissionsResult(777, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(hint.isShowing());
            assertEquals(library.getString(R.string.longpresstodelete),
                    ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
            Host.find(hint.getWindow().getDecorView(), CheckBox.class).setChecked(tick);
            hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Dialog last = ShadowDialog.getLatestDialog();
        // With storage granted up front and the box ticked, opening the library again shows no new
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Host.STORAGE);
        library();
        assertNotNull(last);
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
