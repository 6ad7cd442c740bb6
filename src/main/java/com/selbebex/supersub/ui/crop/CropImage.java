/*
 * Loads the image file named in the intent and cuts its centred crop once in onCreate. It then
 * shows that crop as a preview. mCropped holds the crop until Save calls saveOutput, which
 * overwrites the source file with it as a JPEG. A single path, read once, is used both to load and
 * to save.
 */
package com.selbebex.supersub.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selbebex.supersub.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "image-path" to the largest centred part of aspect aspectX:aspectY. Save
 * writes it back to the same file as a JPEG and returns RESULT_OK with "image-path"; Cancel
 * returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

	private String mImagePath;
	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);

		Bundle extras = getIntent().getExtras();
		mImagePath = extras.getString("image-path");
		// A missing aspect arrives as 0, and crop then keeps the whole image.
		int aspectX = extras.getInt("aspectX", 0);
		int aspectY = extras.getInt("aspectY", 0);

		Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
		// decodeFile returns null when the file cannot be read or decoded. The activity then ends
		// as if the user had cancelled.
		if (bitmap == null) {
			Log.d("sub", "cannot read image " + mImagePath);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropped = crop(bitmap, aspectX, aspectY);

		ImageView preview = (ImageView) findViewById(R.id.crop_preview);
		preview.setImageBitmap(mCropped);

		Button save = (Button) findViewById(R.id.crop_save);
		Button cancel = (Button) findViewById(R.id.crop_cancel);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOutput();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			// Integer math. Example: for 1000x800 at 1:1, cropHeight is 1000*1/1 = 1000, which is
			// more than 800. So the height is capped at 800 and cropWidth becomes 800*1/1 = 800.
			cropHeight = width * aspectY / aspectX;
			if (cropHeight > height) {
				cropHeight = height;
				cropWidth = height * aspectX / aspectY;
			}
		}
		// Centres the crop. For the 1000x800 example the left offset is (1000-800)/2 = 100 and the
		// top offset is 0.
		return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2,
				(height - cropHeight) / 2, cropWidth, cropHeight);
	}

	private void saveOutput() {
		try {
			FileOutputStream out = new FileOutputStream(mImagePath);
			// Always writes JPEG at quality 90, whatever the source format was, so the file at
			// that path then holds JPEG data.
			mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.d("sub", "cannot save cropped image", e);
			// A failed write returns RESULT_CANCELED, so the caller treats it the same as Cancel.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent data = new Intent();
		// Returns the same path it was given, which now holds the cropped image.
		data.putExtra("image-path", mImagePath);
		setResult(RESULT_OK, data);
		finish();
	}
}
