/*
 * Turns runtime permission requests into two callbacks keyed by the request code. askPermissions
 * either answers at once or hands the whole array to the system. The system's reply comes back
 * through onRequestPermissionsResult, which calls onPermissionGranted or onPermissionDenied with
 * the same code, so a subclass can tell several requests apart.
 */
package com.pelbelia.pipselfiecam.activity;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for runtime permissions and reports the answer under the request code it was asked with.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Calls onPermissionGranted at once when every permission is already granted; otherwise asks
     * the user, and onRequestPermissionsResult reports the answer.
     */
    public void askPermissions(String[] permissions, int requestCode) {
        // One missing permission is enough to request the whole array again, granted ones
        // included. With two permissions and only the first granted, both are asked for.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, which grants nothing.
        boolean granted = grantResults.length > 0;
        // Every entry must be granted: {GRANTED, DENIED} ends false and calls onPermissionDenied.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    public abstract void onPermissionGranted(int requestCode);

    public abstract void onPermissionDenied(int requestCode);
}
