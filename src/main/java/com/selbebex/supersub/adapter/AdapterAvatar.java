/*
 * Pages through a fixed set of raw avatar images, three to a page. Each page inflates a three-slot
 * layout and fills the slots from the static images array, starting at the page index times three.
 * A tap on a slot decodes the chosen resource to a bitmap and passes it to
 * ActivityCreateTeam.bimapTofile.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbebex.supersub.ActivityCreateTeam;
import com.selbebex.supersub.R;

import java.io.IOException;

public class AdapterAvatar extends PagerAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * Static, so each new adapter replaces the array read by all instances and by click handlers
	 * already set.
	 */
	public static int images[];
	public static String dbImage_p;
	
	public AdapterAvatar(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		images = new int[] { 
				R.raw.logo_1, R.raw.logo_2,
				R.raw.logo_3, R.raw.logo_4,
				R.raw.logo_5, R.raw.logo_6, 
				R.raw.logo_7, R.raw.logo_8,
				R.raw.logo_9,};
	}

	// three avatars per page
	@Override
	public int getCount() {

		// Ceiling division: 9 images give 3 pages, and 10 would give 4.
		return images.length%3==0?images.length/3:images.length/3+1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view returned by instantiateItem is itself the key object.
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = inflater.inflate(R.layout.inflate_avatar, container,
				false);
		ViewHolder view_holdr = new ViewHolder();
		view_holdr.img_1=(ImageView)imageLayout.findViewById(R.id.img_vp_1);
		view_holdr.img_2=(ImageView)imageLayout.findViewById(R.id.img_vp_2);
		view_holdr.img_3=(ImageView)imageLayout.findViewById(R.id.img_vp_3);
		// For example, page 2 uses images 6, 7 and 8.
		final int p=position*3;
		// On a partly filled last page the first missing index throws and is caught, so the
		// remaining slots keep whatever image the layout gives them.
		try{
			view_holdr.img_1.setImageResource(images[p]);
			view_holdr.img_2.setImageResource(images[p+1]);
			view_holdr.img_3.setImageResource(images[p+2]);
		}catch(Exception e){
			e.printStackTrace();
		}

		container.addView(imageLayout, 0);
		view_holdr.img_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The bitmap is decoded only when tapped. An IOException from bimapTofile is
					// logged, and an index past a partial last page is swallowed so the tap does
					// nothing.
					Bitmap imm = BitmapFactory.decodeResource(context.getResources(), images[p]);
					Log.d("avatar", "bitmap image : " + imm);
					ActivityCreateTeam.bimapTofile(imm);
					
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e){
					
				}
			}
		});
		
		view_holdr.img_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Bitmap imm = BitmapFactory.decodeResource(context.getResources(), images[p+1]);
					Log.d("avatar", "bitmap image : " + imm);
					ActivityCreateTeam.bimapTofile(imm);
					
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e){
					
				}
			}
		});
		
		view_holdr.img_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Bitmap imm = BitmapFactory.decodeResource(context.getResources(), images[p+2]);
					Log.d("avatar", "bitmap image : " + imm);
					ActivityCreateTeam.bimapTofile(imm);
					
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e){
					
				}
			}
		});

		return imageLayout;
	}
	
	class ViewHolder {
		ImageView img_1, img_2,img_3;

	}

}
