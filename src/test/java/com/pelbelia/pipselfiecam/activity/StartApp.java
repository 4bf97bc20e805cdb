/*
 * Calls Host.prepare() before Host.launch() to get the started activity, then draws that
 * activity's decor view into an in-memory bitmap and writes the bitmap out as a PNG file.
 */
package com.pelbelia.pipselfiecam.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does, in Robolectric as its host, and saves a picture of the first
 * screen to target/start.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.prepare();
        Activity activity = Host.launch();
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window has not been laid out and its width or height is still
        // zero.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The stream is closed even if compress fails; the relative path needs a target folder
        // under the working directory, or the constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + "; its window is in target/start.png");
    }
}
