// Stand-in for Google Maps' MapView (the real Maps SDK is not available here):
// a light-green view with a dot per marker; a tap reports the LatLng under the finger.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
	private GoogleMap map;
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float tapX = Float.NaN, tapY = Float.NaN;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xDC, 0xF0, 0xD2));
		dot.setColor(Color.RED);
		setClickable(true);
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			tapX = event.getX();
			tapY = event.getY();
			performClick();
		}
		return true;
	}

	// a click without a touch taps the centre
	@Override
	public boolean performClick() {
		super.performClick();
		float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
		float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
		tapX = tapY = Float.NaN;
		getMap().click(x - getWidth() / 2f, y - getHeight() / 2f);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (map == null) {
			return;
		}
		double d = map.degreesPerPixel();
		for (Marker m : map.markers) {
			float x = (float) (getWidth() / 2f + (m.getPosition().longitude - map.target.longitude) / d);
			float y = (float) (getHeight() / 2f - (m.getPosition().latitude - map.target.latitude) / d);
			canvas.drawCircle(x, y, 8, dot);
		}
	}
}
