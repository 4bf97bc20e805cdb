/*
 * Robolectric tests of the home screen and the screens it opens. The launcher entry resolves to
 * MainActivity, and its two buttons open the style grid and the library. Ad banners follow the
 * network state, and the style grid lists every style and passes the tapped position on.
 */
package com.pelbelia.pipselfiecam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void launcherOpensHomeWhoseButtonsOpenStylesAndCollection() throws Exception {
        // launch resolves the activity through the manifest, so this checks that MainActivity is
        // the launcher entry.
        Activity main = Host.launch();
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.relGallery).performClick();
        Host.next(main, SelectStyleActivity.class);
        main.findViewById(R.id.relCollection).performClick();
        Host.next(main, LibraryActivity.class);
    }

    @Test
    public void bannersShowOnlyWhileTheNetworkIsUpAndBackSkipsTheUnloadedInterstitial() throws Exception {
        // One picture in the app folder, with no media row, gives the library a row to tap, which
        // opens the share screen.
        Host.picture(new File(Environment.getExternalStorageDirectory(), "PipSelfieCam/a.jpg"));
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            // The second pass removes the active network. Banners on all four screens must then be
            // GONE, where the first pass expects VISIBLE.
            if (visibility == View.GONE) {
                ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(network).setActiveNetworkInfo(null);
            }
            Activity main = Host.launch();
            main.findViewById(R.id.relGallery).performClick();
            Activity styles = Host.next(main, SelectStyleActivity.class);
            main.findViewById(R.id.relCollection).performClick();
            LibraryActivity library = Host.next(main, LibraryActivity.class);
            Host.idle();
            ((View) library.findViewById(R.id.img_rowgallery).getParent()).performClick();
            ShareActivity share = Host.next(library, ShareActivity.class);
            for (Activity screen : new Activity[]{main, styles, library, share}) {
                assertEquals(screen.getClass().getSimpleName(), visibility,
                        screen.findViewById(R.id.adView).getVisibility());
            }
            // Back finishes both screens in both passes, with or without a network.
            share.onBackPressed();
            library.onBackPressed();
            assertTrue(share.isFinishing() && library.isFinishing());
        }
    }

    @Test
    public void styleGridShowsEveryStyleInTwoColumnsAndOpensTheTappedOne() throws Exception {
        Activity main = Host.launch();
        main.findViewById(R.id.relGallery).performClick();
        SelectStyleActivity styles = Host.next(main, SelectStyleActivity.class);
        // Two columns, with one cell per entry of styleList.
        assertEquals(2, styles.styleGrid.getNumColumns());
        assertEquals(AppUtils.styleList.length, styles.styleGrid.getChildCount());
        // Position and id 1, the second style; the photo screen receives it as the "position"
        // extra.
        styles.styleGrid.performItemClick(null, 1, 1);
        Intent photo = shadowOf(styles).getNextStartedActivity();
        assertEquals(SetPhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getIntExtra("position", -1));
        styles.findViewById(R.id.imgBack).performClick();
        assertTrue(styles.isFinishing());
    }
}
