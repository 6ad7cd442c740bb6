/*
 * Shows a requester's photo and name passed in the "img" and "nme" extras, loading the photo
 * through the inherited imageLoader with disc caching and a placeholder for an empty URI.
 */
package com.selbebex.supersub;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbebex.supersub.utilis.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class ActivityRequestImage extends BaseActivity{

		ImageView imgRequester;
		TextView tvName;
		String imgUrl,name;
		DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_img);
			  getActionBar().hide();
			// Both extras are read only when "img" is present; otherwise imgUrl and name stay
			// null, and setText(null) shows empty text.
			if(getIntent().hasExtra("img")){
			imgUrl=getIntent().getStringExtra("img");
				name=getIntent().getStringExtra("nme");

			}

			imgRequester=(ImageView)findViewById(R.id.imgRequester);
        tvName=(TextView)findViewById(R.id.name);

			tvName.setText(name);
		    // The user drawable is shown when the URI is null or empty.
		    options = new DisplayImageOptions.Builder().cacheOnDisc().showImageForEmptyUri(R.drawable.user)
                .build();
			// The catch keeps a NullPointerException during loadPhoto from ending onCreate.
			try {
				loadPhoto(imgUrl, imgRequester);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
    }
void loadPhoto(String uri, final ImageView img){
		imageLoader.loadImage(uri,options, new SimpleImageLoadingListener(){



			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The bitmap is only applied when loading produced one, so a failed load leaves
				// the view as it was.
				if (loadedImage != null) {
					img.setImageBitmap(loadedImage);
				}
			}
		});
	}
}
