/*
 * showHome stores the bitmap in a static field before starting the activity, and onCreate reads it
 * back, so the field must be set first; the title travels as EXTRA_TITLE. The screen is a single
 * ImageView built in code. A ScaleGestureDetector fed by its touch events multiplies a view scale,
 * kept between 1 and MAX_ZOOM.
 */
package com.elrito.frre.moduloestudiante;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An image shown zoomed under a title; pinching zooms it further. The image is handed over in
 * memory, as a bitmap may be too large for an Intent.
 */
public class StandardImageProgrammatic extends AppCompatActivity {

	private static final float MAX_ZOOM = 5f;
	/**
	 * Holds the last bitmap passed to showHome and is shared by every instance of this screen.
	 */
	private static Bitmap image;

	/**
	 * Current pinch zoom, applied on top of FIT_CENTER; 1 means the image just fits the view.
	 */
	private float scale = 1f;

	public static void showHome(Context context, String title, Bitmap bitmap) {
		image = bitmap;
		Intent intent = new Intent(context, StandardImageProgrammatic.class);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
		final ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(image);
		final ScaleGestureDetector zoom = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped to the range 1 to MAX_ZOOM: at scale 4, a factor of 1.5 gives 6, which
				// becomes 5; at 1.5, a factor of 0.5 gives 0.75, which becomes 1.
				scale = Math.max(1f, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
				imageView.setScaleX(scale);
				imageView.setScaleY(scale);
				return true;
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result consumes the touch, so the view keeps receiving
				// the rest of the gesture.
				return zoom.onTouchEvent(event);
			}
		});
		setContentView(imageView);
	}

}
