/*
 * Shows the saved image at AppUtils.imagePath and shares it with other apps. Each app button in
 * shareActClick runs a ShareTask, which targets one fixed package through shareToApp and turns the
 * returned status string into a toast. The more button opens the system chooser instead. Both
 * paths send a FileProvider content Uri with read permission rather than the raw path. When the
 * isAdVisible resource is true, a banner is loaded on create and is paused, resumed and destroyed
 * with the activity, and a loaded interstitial is shown on back.
 */
package com.pelbelia.pipselfiecam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.utils.AppUtils;

import java.io.File;

public class ShareActivity extends Activity
{

	ImageView previewImage;

	/**
	 * Display name of the target app; it is set before the task starts and read in onPostExecute
	 * for the not-installed message.
	 */
	private String shareTarget;
	private ProgressDialog progressDialog = null;
	private AdView adView;
	private InterstitialAd interstitialAd;

	/**
	 * The content Uri of AppUtils.imagePath from the app's FileProvider (declared in the manifest).
	 * The receiving app reads the file through it, with the read access that the intent grants.
	 */
	private Uri imageUri()
	{
		return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(AppUtils.imagePath));
	}

	/**
	 * Returns one of four status strings that ShareTask.onPostExecute switches on: image_null,
	 * true, not_installed or false.
	 */
	private String shareToApp(String target)
	{
		try
		{

			if (AppUtils.imagePath == null)
			{
				return "image_null";

			} else
			{
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri());
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// setPackage limits the send to one app; if that app is not installed,
				// startActivity throws ActivityNotFoundException.
				shareIntent.setPackage(target);
				try
				{
					startActivity(shareIntent);
					return "true";
				} catch (ActivityNotFoundException ex)
				{
					return "not_installed";
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return "false";
		}

	}

	private void showInterstitial()
	{
		// interstitialAd is created only when ads are visible, so the same flag guards its use
		// here.
		if (getResources().getBoolean(R.bool.isAdVisible))
		{
			if (interstitialAd.isLoaded())
			{
				interstitialAd.show();
			}
		}
	}

	public void shareWithChooser()
	{

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri());
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "Share Image"));
	}

	public Bitmap loadImage()
	{
		File file = new File(AppUtils.imagePath);
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Decodes at full size with default options; a missing or unreadable file gives null.
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	@Override
	public void onBackPressed()
	{
		// The interstitial is shown before the default back handling finishes the activity.
		showInterstitial();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);


		// Initiate Admob Banner Ad
		if (getResources().getBoolean(R.bool.isAdVisible))
		{
			try
			{
				adView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				// Without a network the banner is hidden, but the ad request is still made.
				if (AppUtils.isNetworkAvailable(this))
				{

					adView.setVisibility(View.VISIBLE);
				} else
				{

					adView.setVisibility(View.GONE);
				}

				adView.loadAd(adRequest);
				// Prepare an Interstitial Ad
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
				interstitialAd.loadAd(adRequest);
				interstitialAd.setAdListener(new AdListener()
				{
					@Override
					public void onAdFailedToLoad(int i)
					{

					}

					@Override
					public void onAdClosed()
					{
					}
				});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}


		previewImage = (ImageView) findViewById(R.id.imgFinalView);
		previewImage.setImageBitmap(loadImage());
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public void onDestroy()
	{
		// adView stays null when ads are off or setup threw, which is why each lifecycle method
		// checks it.
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();

	}

	@Override
	public void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();

	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (adView != null)
		{
			adView.resume();
		}

	}


	public void shareActClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imgShFb:
			{
				shareTarget = "Facebook";
				ShareTask task = new ShareTask();
				task.execute("com.facebook.katana");
				break;
			}
			case R.id.imgShWt:
			{
				shareTarget = "Whatsapp";
				ShareTask task = new ShareTask();
				task.execute("com.whatsapp");
				break;
			}
			case R.id.imgShInsta:
			{
				shareTarget = "Instagram";
				ShareTask task = new ShareTask();
				task.execute("com.instagram.android");
				break;
			}
			case R.id.imgShMsgr:
			{
				shareTarget = "Messenger";
				ShareTask task = new ShareTask();
				task.execute("com.facebook.orca");
				break;
			}
			case R.id.imgShMore:
			{
				shareWithChooser();
				break;
			}
		}


	}

	/**
	 * Shows a non-cancelable progress dialog, runs shareToApp from doInBackground, then turns the
	 * status into a message.
	 */
	private class ShareTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(ShareActivity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				return shareToApp(params[0]);
			} catch (Exception e)
			{

				Log.d("ShareTask", "" + e);

				return "false";
			}

		}

		@Override
		protected void onPostExecute(String result)
		{

			try
			{

				switch (result)
				{
					// A successful start needs no message.
					case "true":
						break;
					case "not_installed":
					{
						Toast.makeText(getApplicationContext(), shareTarget + " " + getString(R.string.msg_notInstalled), Toast.LENGTH_SHORT).show();
						break;
					}
					case "image_null":
					{
						Toast.makeText(getApplicationContext(), getString(R.string.msg_imgNotFound), Toast.LENGTH_SHORT).show();
						break;
					}
					case "false":
					{
						Toast.makeText(getApplicationContext(), getString(R.string.msg_wentWrong), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.msg_wentWrong), Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed for every outcome, including after the fallback toast in the
			// catch.
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}

}
