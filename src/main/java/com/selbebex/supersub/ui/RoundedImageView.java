package com.selbebex.supersub.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round photos (group image, invite-friend avatars); the drawing is done by the
 * roundedimageview library.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super reads the XML attributes, so every instance is oval whatever the layout
		// says.
		setOval(true);
	}
}
