/*
 * Start screen that shows an optional banner ad and two buttons: one opens style selection
 * (SelectStyleActivity) and the other opens the saved-image library (LibraryActivity). onCreate
 * calls AppUtils.initialize before reading the ad flag or wiring the buttons. The banner is
 * created only when the isAdVisible resource is true, and the pause, resume and destroy callbacks
 * pass the activity's lifecycle on to it through null-guarded calls.
 */
package com.pelbelia.pipselfiecam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.utils.AppUtils;

public class MainActivity extends AppCompatActivity {
    RelativeLayout galleryButton,collectionButton;
    private AdView adView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // AppUtils is initialized here, on the first screen, before the ad checks below call
        // AppUtils.isAdAllowed.
        AppUtils.initialize(this);
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        if(isAdVisible) {
            try {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                boolean isAdAllowed = AppUtils.isAdAllowed(this);
                // When ads are not allowed, the banner is hidden but its ad is still requested.
                if (isAdAllowed) {
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
                adView.loadAd(adRequest);
            }
            catch (Exception e){e.printStackTrace();}
        }
        galleryButton=(RelativeLayout)findViewById(R.id.relGallery);
        collectionButton=(RelativeLayout)findViewById(R.id.relCollection);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(MainActivity.this,SelectStyleActivity.class);
                startActivity(i);
            }
        });
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(MainActivity.this,LibraryActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onDestroy() {
        // adView stays null when the ad flag is false or its setup threw, hence the guard.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
