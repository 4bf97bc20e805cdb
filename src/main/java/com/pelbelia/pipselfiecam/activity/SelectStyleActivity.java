/*
 * Lets the user choose a photo style from a two-column grid filled by StyleAdapter with
 * AppUtils.styleList. Tapping a style opens SetPhotoActivity with the tapped grid position as the
 * "position" extra. configureGrid sizes the columns from the screen width so that two columns, the
 * padding and the spacing fill the width exactly. A banner ad is set up only when the isAdVisible
 * resource is true, and it follows the activity's lifecycle through null-guarded calls.
 */
package com.pelbelia.pipselfiecam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.adapter.StyleAdapter;
import com.pelbelia.pipselfiecam.utils.AppUtils;

public class SelectStyleActivity extends AppCompatActivity {

    GridView styleGrid;
    ImageView backButton;
    private AdView adView;

    /**
     * Uses one 4dp gap, converted to pixels, for the padding and for both spacings. The grid has
     * two columns and stretching is turned off, so the computed column width is used as is.
     */
    private void configureGrid() {
        float densityMultiplier = getResources().getDisplayMetrics().density;

        float nPx = 4 * densityMultiplier;

        int numColumns = 2;
        int gridPadding = (int) nPx;
        int horizontalSpacing = (int) nPx;
        int verticalSpacing = (int) nPx;
        // The width is split across the left padding, one spacing and the right padding, which is
        // three gaps. Example: density 2.0 gives nPx 8; on a 1080-pixel screen, (1080 - 24) / 2 =
        // 528 per column, and 528 × 2 + 8 + 16 = 1080.
        int columnWidth = (int) ((getScreenWidth() - (3 * nPx)) / 2.0f);

        styleGrid.setNumColumns(numColumns);
        styleGrid.setColumnWidth(columnWidth);
        styleGrid.setStretchMode(GridView.NO_STRETCH);
        styleGrid.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        styleGrid.setHorizontalSpacing(horizontalSpacing);
        styleGrid.setVerticalSpacing(verticalSpacing);
    }

    /**
     * Returns the default display's width in pixels.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (java.lang.NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_style);
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        if(isAdVisible) {
            try {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                boolean isAdAllowed = AppUtils.isAdAllowed(this);
                if (isAdAllowed) {
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
                adView.loadAd(adRequest);
            }
            catch (Exception e){e.printStackTrace();}
        }
        styleGrid = (GridView) findViewById(R.id.gvLockStyle);
        configureGrid();
        backButton = (ImageView) findViewById(R.id.imgBack);
        // StyleAdapter gets the application context and the shared AppUtils.styleList.
        StyleAdapter styleAdapter = new StyleAdapter(getApplicationContext(), AppUtils.styleList);
            styleGrid.setAdapter(styleAdapter);
        styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                try {
                    Intent i=new Intent(SelectStyleActivity.this,SetPhotoActivity.class);
                    // SetPhotoActivity receives the tapped grid position, which corresponds to an
                    // entry of AppUtils.styleList.
                    i.putExtra("position",position);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        // adView is only assigned when the ad flag is true, so each lifecycle call checks it for
        // null.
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
