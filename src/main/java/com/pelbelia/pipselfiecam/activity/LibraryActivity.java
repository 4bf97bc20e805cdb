/*
 * Shows the images saved in the app-named folder on external storage as a three-column grid. The
 * user can tap an image to open it, or long-press to select several images and delete them; the
 * screen also manages banner and interstitial ads. Each resume starts LoadImagesTask, which clears
 * the adapter and refills it path by path from a background listing. Separately, loadImageFiles
 * fills the parallel imageFiles and filePaths arrays, which item taps and deletions index by grid
 * position. The selectionMode flag and the two toolbars switch together between browsing and
 * selecting, and the adapter's SparseBooleanArray records which positions are selected.
 */
package com.pelbelia.pipselfiecam.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LibraryActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    TextView emptyText;
    ImageView defaultBackButton, selectionBackButton, deleteButton;
    TextView selectedCountText;
    RelativeLayout defaultToolbar, selectionToolbar;
    /**
     * True while the selection toolbar is shown, and item taps then toggle selection instead of
     * opening the image. A long press sets it; exitSelectionMode, onBackPressed and the selection
     * back button clear it.
     */
    boolean selectionMode = false;
    File libraryDir;
    /**
     * Parallel arrays filled from one directory listing by loadImageFiles, so index i of filePaths
     * and fileNames describes imageFiles[i]. Item taps read filePaths and deletions read
     * imageFiles at the tapped grid position.
     */
    String[] fileNames, filePaths;
    File[] imageFiles;
    private ImageAdapter adapter;
    /**
     * The most recently started loader, replaced on every resume.
     */
    LoadImagesTask loadTask;
    private AdView adView;

    /**
     * Writes one boolean to the default shared preferences; apply() saves it asynchronously. This
     * class uses the keys "delete_image_alert" and "delete_image_help".
     */
    public static void setBooleanPreference(Context c, String settingName, boolean settingValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(settingName, settingValue);
        editor.apply();
    }

    /**
     * Returns defaultValue until the key has been written. Both callers here pass false, so each
     * dialog keeps appearing until its remember box is ticked.
     */
    public static boolean getBooleanPreference(Context c, String settingName, boolean defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        return settings.getBoolean(settingName, defaultValue);
    }

    private InterstitialAd interstitialAd;

    // 777 is the storage permission request issued in onCreate
    @Override
    public void onPermissionGranted(int requestCode) {
        // After the grant, the long-press help dialog appears unless its remember box was ticked
        // on an earlier visit.
        if (777 == requestCode){
            if (!getBooleanPreference(getApplicationContext(), "delete_image_help", false)){
                showDeleteHelpDialog();
            }
        }
    }

    /**
     * Nothing is done on denial; the grid is still loaded in onResume either way.
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Lists the library folder off the UI thread and hands each path to the adapter on the UI
     * thread. Paths are added without per-item notifications, and the grid refreshes once when the
     * listing ends.
     */
    public class LoadImagesTask extends AsyncTask<Void, String, Void> {

        ImageAdapter imageAdapter;
        File directory;

        public LoadImagesTask(ImageAdapter imageAdapter) {
            this.imageAdapter = imageAdapter;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step and builds the same folder path
            // that onCreate stores in libraryDir.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
            directory = new File(path);
            // Clearing before the listing keeps repeated resumes from appending the same paths a
            // second time.
            imageAdapter.clearPaths();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... notused) {
            // listFiles returns null when the folder is missing or unreadable; then no path is
            // published and the grid ends up empty.
            File[] files = directory.listFiles();
            if (files != null) {
                int length = files.length;
                int i = 0;
                while (i < length) {
                    File file = files[i];
                    // Each path goes to the UI thread on its own. Cancellation is checked after
                    // each path, so a cancelled task stops partway through the listing.
                    publishProgress(file.getAbsolutePath());
                    if (isCancelled()) {
                        return null;
                    }
                    i++;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... paths) {
            addLoadedPath(paths);
        }

        @Override
        protected void onPostExecute(Void notused) {
            finishLoading(notused);
        }

        protected void finishLoading(Void notused) {
            imageAdapter.notifyDataSetChanged();
            updateEmptyState();
            super.onPostExecute(notused);
        }

        protected void addLoadedPath(String... paths) {
            // publishProgress here always carries exactly one path, so only paths[0] is read.
            imageAdapter.addPath(paths[0]);
            super.onProgressUpdate(paths);
        }
    }

    /**
     * Toggles one position and shows the new selection count in the selection toolbar.
     */
    private void updateSelection(int position) {
        adapter.toggleSelection(position);
        selectedCountText.setText(String.valueOf(adapter.getSelectedCount()));
    }

    /**
     * Grid adapter backed by a list of absolute file paths, plus the set of selected positions. It
     * also installs the tap and long-press handlers that drive selection mode.
     */
    public class ImageAdapter extends RecyclerView.Adapter {
        List<String> imagePaths = new ArrayList<String>();
        /**
         * Holds only selected positions, each mapped to true. Deselected positions are deleted
         * rather than set to false, so size() equals the number of selected items.
         */
        private SparseBooleanArray selectedPositions = new SparseBooleanArray();


        void addPath(String path) {
            imagePaths.add(path);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_grid_item, parent, false);
            return new ImageViewHolder(view);

        }

        void clearPaths() {
            imagePaths.clear();
        }

        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes one path and animates its removal; every later item moves down one position.
         */
        public void removePath(int position) {
            imagePaths.remove(position);
            notifyItemRemoved(position);
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * Example: position 2 unselected gives put(2, true) and a count of 1; a second toggle
         * gives delete(2) and a count of 0. notifyItemChanged rebinds the row so its activated
         * state follows.
         */
        public void toggleSelection(int pos) {
            if (selectedPositions.get(pos, false)) {
                selectedPositions.delete(pos);
            } else {
                selectedPositions.put(pos, true);
            }
            notifyItemChanged(pos);
        }

        /**
         * Keys come back in ascending order because SparseBooleanArray keeps its keys sorted.
         * deleteSelectedImages relies on that order to delete from the highest position down.
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> selections = new ArrayList<>(selectedPositions.size());
            for (int i = 0; i < selectedPositions.size(); i++) {
                selections.add(selectedPositions.keyAt(i));
            }
            return selections;
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindThumbnail((ImageViewHolder) holder, position);
        }

        public void bindThumbnail(final ImageViewHolder holder, final int position) {
            // The activated state is reset on every bind because a recycled view would otherwise
            // keep the previous item's selection look.
            holder.itemView.setActivated(selectedPositions.get(position, false));
            File file = new File(imagePaths.get(position));
            final String path = file.getAbsolutePath();
            Glide.with(getApplicationContext()).load("file://" + path).centerCrop().crossFade().placeholder(R.drawable.ic_stub).into(holder.thumbnail);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!selectionMode) {
                            // The path reaches ShareActivity through the static AppUtils.imagePath
                            // rather than an intent extra. The position is read at tap time, not
                            // captured at bind time, so it stays correct after earlier items are
                            // removed.
                            AppUtils.imagePath = filePaths[holder.getAdapterPosition()];
                            Intent i = new Intent(getApplicationContext(),
                                    ShareActivity.class);
                            startActivity(i);
                        } else {
                            int idx = recyclerView.getChildAdapterPosition(view);
                            updateSelection(idx);
                        }
                    } catch (Exception e) {
                        // Exceptions here are only logged, so a failed tap has no visible effect.
                        e.printStackTrace();
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // A long press enters selection mode from either state and toggles the pressed
                    // item. Returning true consumes the event, so no click follows it.
                    selectionMode = true;
                    defaultToolbar.setVisibility(View.GONE);
                    selectionToolbar.setVisibility(View.VISIBLE);
                    int idx = recyclerView.getChildAdapterPosition(view);
                    updateSelection(idx);
                    return true;
                }
            });
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ImageViewHolder(View rootView) {
                super(rootView);
                this.thumbnail = (ImageView) rootView.findViewById(R.id.img_rowgallery);
            }
        }
    }

    /**
     * Looks up the views and routes the three toolbar buttons to this activity's onClick.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyText = (TextView) findViewById(R.id.txtNoImageSaved);
        defaultToolbar = (RelativeLayout) findViewById(R.id.layout_defaulttoolbar);
        selectionToolbar = (RelativeLayout) findViewById(R.id.layout_selectiontoolbar);
        defaultBackButton = (ImageView) findViewById(R.id.img_backDT);
        selectionBackButton = (ImageView) findViewById(R.id.img_backST);
        selectedCountText = (TextView) findViewById(R.id.txt_selectedST);
        deleteButton = (ImageView) findViewById(R.id.img_deleteST);
        defaultBackButton.setOnClickListener(this);
        selectionBackButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Swaps the grid for the empty-library text when the adapter holds no paths. It is called
     * after each load and after each deletion.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    private void setupGridLayout() {
        // Three columns in either orientation, so both branches below build the same layout
        // manager.
        int columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 3;
        GridLayoutManager layoutManager;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getApplicationContext(), columns);
        } else {
            layoutManager = new GridLayoutManager(getApplicationContext(), columns);
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Re-lists libraryDir into the parallel arrays. If libraryDir is not a directory the arrays
     * are left as they were, and any exception is caught and logged.
     */
    private void loadImageFiles() {
        try {
            if (libraryDir.isDirectory()) {
                imageFiles = libraryDir.listFiles();
                filePaths = new String[imageFiles.length];
                fileNames = new String[imageFiles.length];
                for (int i = 0; i < imageFiles.length; i++) {
                    filePaths[i] = imageFiles[i].getAbsolutePath();
                    fileNames[i] = imageFiles[i].getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the delete button. With nothing selected it only shows a toast. Otherwise it
     * deletes at once if "delete_image_alert" was saved as true, and asks first if not.
     */
    private void onDeleteClicked() {
        try {
            if (adapter.getSelectedCount() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_imgNotFound), Toast.LENGTH_SHORT).show();
                return;
            }
            boolean deleteWithoutAsking = getBooleanPreference(getApplicationContext(), "delete_image_alert", false);
            if (deleteWithoutAsking) {
                deleteSelectedImages();
            } else {
                showDeleteConfirmDialog();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_wentWrong), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * On Yes, a ticked remember box saves "delete_image_alert" so later deletions skip this
     * dialog. No dismisses the dialog and keeps the selection.
     */
    private void showDeleteConfirmDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LibraryActivity.this);
            builder.setMessage(getString(R.string.delete) + "?");
            LinearLayout checkBoxLayout = new LinearLayout(this);
            checkBoxLayout.setOrientation(LinearLayout.VERTICAL);
            final CheckBox checkAlert = new CheckBox(this);
            checkAlert.setText(getString(R.string.msg_rememberme));
            checkAlert.setPadding(10, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins and the padding above are raw pixel values, not dp.
            params.leftMargin = 35;
            params.topMargin = 15;
            checkBoxLayout.addView(checkAlert, params);
            builder.setView(checkBoxLayout);
            builder.setPositiveButton(getString(R.string.dlg_Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (checkAlert.isChecked()) {
                        setBooleanPreference(getApplicationContext(), "delete_image_alert", true);
                    }
                    deleteSelectedImages();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.dlg_No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only a positive button. A ticked remember box saves "delete_image_help", which stops
     * onPermissionGranted from showing the dialog again.
     */
    private void showDeleteHelpDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LibraryActivity.this);
            builder.setMessage(getString(R.string.longpresstodelete));
            LinearLayout checkBoxLayout = new LinearLayout(this);
            checkBoxLayout.setOrientation(LinearLayout.VERTICAL);
            final CheckBox checkAlert = new CheckBox(this);
            checkAlert.setText(getString(R.string.msg_rememberme));
            checkAlert.setPadding(10, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 35;
            params.topMargin = 15;
            checkBoxLayout.addView(checkAlert, params);
            builder.setView(checkBoxLayout);
            builder.setPositiveButton(getString(R.string.dlg_Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (checkAlert.isChecked()) {
                        setBooleanPreference(getApplicationContext(), "delete_image_help", true);
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteSelectedImages() {
        try {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            // The walk runs from the highest selected position down. With positions [1, 4],
            // removing 4 first leaves position 1 in place; removing 1 first would shift item 4 to
            // position 3.
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                int selectedItemPosition = selectedPositions.get(i);
                File fileImg = imageFiles[selectedItemPosition].getAbsoluteFile();
                // A missing file is skipped, and the selected items at lower positions are still
                // deleted.
                if (!fileImg.exists()) {
                    Toast.makeText(getApplicationContext(), R.string.msg_imgNotFound, Toast.LENGTH_SHORT).show();
                    continue;
                } else {
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    // deleteMediaFile catches its own errors, so the path is removed from the
                    // adapter even when deleting the file failed.
                    deleteMediaFile(resolver, fileImg);
                    adapter.removePath(selectedItemPosition);
                }
            }
            // The success toast is shown after the loop even when some selected files were
            // missing.
            Toast.makeText(getApplicationContext(), getString(R.string.msgDaletePhotoSucessfully), Toast.LENGTH_SHORT).show();
            // Reloading the arrays makes later taps and deletions index the new listing; the grid
            // then updates its empty state and leaves selection mode.
            loadImageFiles();
            updateEmptyState();
            exitSelectionMode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns both toolbars and the flag to browsing, and clears the selection, which rebinds
     * every row.
     */
    private void exitSelectionMode() {
        try {
            selectionMode = false;
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionToolbar.setVisibility(View.GONE);
            adapter.clearSelection();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Deletes the file's MediaStore entry by canonical path, falling back to the absolute path,
    // then the file itself, which a media store that never indexed it leaves in place
    public void deleteMediaFile(final ContentResolver contentResolver, final File fileToDelete) {
        try {
            String canonicalPath;
            try {
                // The canonical path resolves symbolic links; if resolving it throws IOException,
                // the absolute path is used instead.
                canonicalPath = fileToDelete.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = fileToDelete.getAbsolutePath();
            }
            final Uri uri = MediaStore.Files.getContentUri("external");

            // Deletes the rows in the external files table whose DATA column equals the path, and
            // returns how many rows went.
            final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
            if (result == 0) {
                final String absolutePath = fileToDelete.getAbsolutePath();
                // The second query runs only when the absolute path differs, since repeating the
                // same string would match nothing again.
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
            fileToDelete.delete();
        } catch (Exception ex) {
            // Any failure shows a generic error toast and is not passed on to the caller.
            Toast.makeText(getApplicationContext(), getString(R.string.msg_wentWrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flag is checked first because onCreate creates interstitialAd only when the same flag is
     * true. An ad that has not finished loading is skipped.
     */
    private void showAdIfVisible() {
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        if (isAdVisible) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While selecting, Back only leaves selection mode. Otherwise it shows the interstitial,
        // if ready, and then closes the screen.
        if (selectionToolbar.getVisibility() == View.VISIBLE) {
            adapter.clearSelection();
            selectionToolbar.setVisibility(View.GONE);
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionMode = false;
        } else {
            showAdIfVisible();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_backDT:
                onBackPressed();
                break;
            // Does the same as Back during selection: restores the default toolbar and clears the
            // selection.
            case R.id.img_backST:
                selectionToolbar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                adapter.clearSelection();
                selectionMode = false;
                break;
            case R.id.img_deleteST:
                onDeleteClicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_library);
        bindViews();
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        if (isAdVisible) {
            try {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                // When ads are not allowed, the banner is hidden but its ad is still requested.
                boolean isAdAllowed = AppUtils.isAdAllowed(this);
                if (isAdAllowed) {
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
                adView.loadAd(adRequest);
                // The interstitial starts loading now so it can be ready by the time Back is
                // pressed; its listener callbacks do nothing.
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            String state = Environment.getExternalStorageState();
            libraryDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + getString(R.string.app_name));
            // Missing external storage only shows a toast, and setup continues.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.msg_SDnotFound), Toast.LENGTH_LONG).show();
            }
            // folderReady is false only when mkdirs fails; the arrays then stay unset until a
            // later load.
            boolean folderReady = true;
            if (!libraryDir.exists()) {
                folderReady = libraryDir.mkdirs();
            }
            if (folderReady) {
                loadImageFiles();
            }
            // The adapter starts empty. LoadImagesTask, started from onResume after onCreate,
            // fills it.
            adapter = new ImageAdapter();
            setupGridLayout();
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The answer arrives through onPermissionGranted or onPermissionDenied with request
            // code 777.
            askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 777);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // adView is assigned only when the ad flag is true, so each lifecycle call checks it for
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
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // The list is rebuilt on every resume, so files added or deleted while away appear on
        // return.
        startLoading();
    }

    /**
     * Starts the adapter reload in the background and refills the index arrays on the UI thread.
     */
    private void startLoading() {
        loadTask = new LoadImagesTask(adapter);
        loadTask.execute();
        loadImageFiles();
    }
}
