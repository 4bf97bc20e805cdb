/*
 * Lets the user place a picked photo into the shaped slot of the layout chosen by the "position"
 * extra, with a blurred copy of the photo behind it. Tapping the preview asks for storage
 * permissions. Once they are granted, MaskTask trims the mask resource in the background,
 * recording its offsets, and then opens the image picker. The picked image is copied to tempFile
 * and sent to CropImage with the trimmed mask's width and height. When cropping returns, the image
 * is decoded, blurred for backView and composed by buildFramedPhoto for the preview. The confirm
 * button snapshots saveLayout into AppUtils.editedBitmap and opens SetEffetsActivity.
 */
package com.pelbelia.pipselfiecam.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelbelia.pipselfiecam.R;
import com.pelbelia.pipselfiecam.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SetPhotoActivity extends BaseActivity
{

	ImageView previewView;
	ImageView confirmButton;
	Bitmap photoBitmap;
	DiscreteSeekBar blurSeekBar;
	/**
	 * Static, so the last slider value carries over to later instances of this screen in the same
	 * process.
	 */
	private static float blurAmount = 10;
	ImageView backView;
	int position;
	/**
	 * Set to 1 once a cropped photo has been shown; the confirm button refuses to continue while
	 * it is 0.
	 */
	int photoReady = 0;
	/**
	 * The trimmed mask, computed once per instance by MaskTask and reused on later picks. Its size
	 * fixes the masked photo's size and the crop extras.
	 */
	Bitmap maskBitmap = null;
	Dialog progressDialog;
	/**
	 * Top-left corner of the mask's content inside the full mask resource; trimBitmap sets it and
	 * buildFramedPhoto draws at it.
	 */
	int offsetX;
	int offsetY;
	private RelativeLayout saveLayout;
	/**
	 * temp_photo.jpg, which holds the picked image and is handed to CropImage; it is deleted on
	 * back and on confirm.
	 */
	private File tempFile;

	public static Bitmap captureView(View v)
	{
		Bitmap b;
		Canvas c;
		// A view with no measured height yet gets a measure and a layout pass at the origin so
		// that it has a size to draw at; otherwise it keeps its current bounds.
		if (v.getMeasuredHeight() <= 0)
		{
			v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
					Bitmap.Config.ARGB_8888);
			c = new Canvas(b);

			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		}
		else
		{
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);

			c = new Canvas(b);
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

		}
		v.draw(c);
		return b;
	}

	public static void copyStream(InputStream input, OutputStream output)
			throws IOException
	{
		int bytesRead;
		byte[] buffer = new byte[1024];
		// Copies in 1 KB chunks until read returns -1; neither stream is closed here.
		while ((bytesRead = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, bytesRead);
		}
	}

	private void pickPhoto()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// Request code 0 routes the picked image to the first case in onActivityResult.
		startActivityForResult(photoPickerIntent, 0);
	}

	private void cropPhoto()
	{
		Intent cropIntent = new Intent(this, CropImage.class);
		// Request code 3. maskBitmap must already be set, which holds because only MaskTask's
		// onPostExecute starts the pick that leads here.
		cropIntent.putExtra("image-path", tempFile.getPath());
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("aspectX", maskBitmap.getWidth());
		cropIntent.putExtra("aspectY", maskBitmap.getHeight());
		startActivityForResult(cropIntent, 3);

	}

	private void showProgress()
	{
		try
		{
			// The dialog is kept in progressDialog so that MaskTask.onPostExecute can dismiss it.
			progressDialog = new Dialog(SetPhotoActivity.this, R.style.Dialog_No_Border);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dlg_progress);
			ProgressBar pb = (ProgressBar) progressDialog.findViewById(R.id.progressPasscode);
			pb.setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.Circle());
			progressDialog.show();
		} catch (Exception e)
		{

		}

	}

	// Crops the bitmap to the bounds of its non-transparent pixels
	public Bitmap trimBitmap(Bitmap bmp)
	{
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();

		// Also sets offsetX and offsetY, which buildFramedPhoto uses to put the photo where the
		// mask sat in the full image. Any pixel whose ARGB value is non-zero counts as content. A
		// fully transparent bitmap leaves the offsets at -1, so the final createBitmap throws.
		offsetX = -1;
		// Scans columns left to right, stopping at the first column that holds any content; the
		// other three scans work the same way from the other sides.
		for (int i = 0; i < imgWidth; i++)
		{
			if (offsetX != -1)
				break;
			for (int j = 0; j < imgHeight; j++)
			{

				if (bmp.getPixel(i, j) != 0)
				{
					offsetX = i;
					break;
				}
			}

		}

		int rightBorder = 0;
		for (int i = imgWidth - 1; i >= 0; i--)
		{
			if (rightBorder != 0)
				break;
			for (int j = 0; j < imgHeight; j++)
			{

				if (bmp.getPixel(i, j) != 0)
				{
					rightBorder = i;
					break;
				}
			}

		}
		offsetY = -1;
		for (int j = 0; j < imgHeight; j++)
		{
			if (offsetY != -1)
				break;
			for (int i = 0; i < imgWidth; i++)
			{

				if (bmp.getPixel(i, j) != 0)
				{
					offsetY = j;
					break;
				}
			}

		}

		int bottomBorder = 0;
		for (int j = imgHeight - 1; j >= 0; j--)
		{
			if (bottomBorder != 0)
				break;
			for (int i = 0; i < imgWidth; i++)
			{

				if (bmp.getPixel(i, j) != 0)
				{
					bottomBorder = j;
					break;
				}
			}

		}

		// For a 500x400 mask whose content spans columns 50 to 449 and rows 20 to 379, this gives
		// a 400x360 bitmap with offsets (50, 20). Every scan reads pixels one by one with
		// getPixel, and MaskTask calls this from doInBackground.
		return Bitmap.createBitmap(bmp, offsetX, offsetY, rightBorder - offsetX + 1, bottomBorder - offsetY + 1);
	}


	/**
	 * Composes the slot image. The photo is cut to the trimmed mask's shape and placed at
	 * (offsetX, offsetY) on a canvas the size of the full mask resource, and then the frame and
	 * the sticker are drawn over it at the origin.
	 */
	public Bitmap buildFramedPhoto(Bitmap picture)
	{
		Bitmap background = BitmapFactory.decodeResource(getResources(), AppUtils.maskResources[position]);
		Bitmap frame = BitmapFactory.decodeResource(getResources(), AppUtils.frameResources[position]);
		Bitmap masked = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// The photo is stretched to exactly the trimmed mask's size, ignoring its own aspect
		// ratio.
		Bitmap picScaled = Bitmap.createScaledBitmap(picture, maskBitmap.getWidth(), maskBitmap.getHeight(), false);
		Canvas tempCanvas = new Canvas(masked);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the photo already drawn only where the mask is opaque, scaled by the mask's
		// alpha, so the photo takes the mask's shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		tempCanvas.drawBitmap(picScaled, 0f, 0f, null);
		tempCanvas.drawBitmap(maskBitmap, 0f, 0f, paint);
		// The output is as large as the untrimmed mask resource, so the offsets put the shaped
		// photo back where the mask's content sat.
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap sticker = AppUtils.loadSticker(AppUtils.stickers[position]);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(masked, offsetX, offsetY, null);
		canvas.drawBitmap(frame, 0f, 0f, null);
		canvas.drawBitmap(sticker, 0f, 0f, null);
		return result;
	}

	@Override
	public void onPermissionGranted(int request)
	{
		// 200 is the code that the preview click in onCreate passes to askPermissions.
		if (request == 200)
		{
			MaskTask task = new MaskTask();
			task.execute();
		}

	}

	private class MaskTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress();

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The mask is trimmed only on the first pick; later picks reuse maskBitmap.
			if (maskBitmap == null)
			{
				maskBitmap = trimBitmap(BitmapFactory.decodeResource(getResources(),
						AppUtils.maskResources[position]));

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Runs on the main thread after trimming has finished, so maskBitmap is set before the
			// picker's result reaches cropPhoto.
			pickPhoto();
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

		}
	}

	@Override
	public void onPermissionDenied(int request)
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick or crop leaves the current state unchanged.
		if (resultCode != RESULT_OK)
		{
			return;
		}


		switch (requestCode)
		{
			case 0:
			{

				try
				{
					// Copies the picked content into tempFile so that CropImage works on a file
					// path; both streams are closed before cropping starts.
					try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
						 FileOutputStream fileOutputStream = new FileOutputStream(tempFile))
					{
						copyStream(inputStream, fileOutputStream);
					}
					cropPhoto();
				} catch (Exception e)
				{
					Log.e("Tag", "Error while creating temp file", e);
				}

				break;
			}
			case 3:
			{
				// A crop result without an image-path extra is ignored; the photo itself is read
				// back from tempFile.
				String path = data.getStringExtra("image-path");
				if (path == null)
				{

					return;
				}

				Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());


				try
				{
					// photoReady is set before the drawing calls, so it stays 1 even if blurring
					// or composing throws.
					photoReady = 1;
					photoBitmap = bitmap;
					// The background uses the current blurAmount, so it matches the slider's
					// position.
					backView.setImageBitmap(AppUtils.blurBitmap(this, photoBitmap, blurAmount));
					previewView.setImageBitmap(buildFramedPhoto(bitmap));
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		tempFile.delete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_set_photo);
		try
		{
			// Same storage choice as SetEffetsActivity.saveImage: the external storage root when
			// mounted, otherwise the private files directory.
			tempFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
					new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")
					: new File(getFilesDir(), "temp_photo.jpg");
			previewView = (ImageView) findViewById(R.id.imgSlideStyle);
			confirmButton = (ImageView) findViewById(R.id.imgLockStyleYes);
			blurSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBarStyleBlur);
			backView = (ImageView) findViewById(R.id.imgSlideBack);
			saveLayout = (RelativeLayout) findViewById(R.id.relForSaveEffecs);
			// position selects the matching mask, frame and sticker entries in AppUtils, and
			// defaults to 0.
			position = getIntent().getIntExtra("position", 0);
			// Until a photo is chosen, photoBitmap holds a placeholder drawable, and the blur
			// slider works on that.
			photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.style_add_photo);
			previewView.setImageBitmap(AppUtils.loadSticker(AppUtils.stickers[position]));
			previewView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
				}
			});

			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (photoReady == 1)
					{
						// Snapshots saveLayout as it is currently drawn; SetEffetsActivity reads
						// the snapshot from AppUtils.editedBitmap.
						AppUtils.editedBitmap = captureView(saveLayout);
						Intent intent = new Intent(getApplicationContext(), SetEffetsActivity.class);
						startActivity(intent);
						tempFile.delete();
						finish();
					} else
						Toast.makeText(getApplicationContext(), "You have set your photo first!", Toast.LENGTH_SHORT).show();
				}
			});

			blurSeekBar.setProgress((int) blurAmount);
			blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener()
			{
				@Override
				public void onStartTrackingTouch(DiscreteSeekBar seekBar)
				{

				}

				@Override
				public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
				{
					try
					{

						blurAmount = value;
						// A value of 0 shows the unblurred photo. For other values, a null blur
						// result leaves the previous background in place.
						if (blurAmount == 0)
							backView.setImageBitmap(photoBitmap);
						else
						{
							Bitmap temp = AppUtils.blurBitmap(SetPhotoActivity.this,
									photoBitmap, blurAmount);
							if (temp != null)
								backView.setImageBitmap(temp);
						}
					} catch (Exception e)
					{
						Log.e("Tag", "" + e);
					}
				}

				@Override
				public void onStopTrackingTouch(DiscreteSeekBar seekBar)
				{

				}
			});
		} catch (Exception e)
		{

		}

	}

}
