/*
 * Shows one image ad in a fixed-size ImageView. The constructor builds the view and hands it, this
 * listener and the image url to a VASTLogPlayer. ImageLoaded decodes a delivered stream into the
 * view, and a failure leaves the view empty.
 */
package com.nornezo.vast;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornezo.vast.player.VASTLogPlayer;
import com.nornezo.vast.util.RequestPamars;

import java.io.InputStream;

/**
 * The boot (logo) image ad: the image fetched from imageUrl, shown at width x height.
 */
public class VASTLogoStartView extends RelativeLayout implements VASTLogListener {
	private final ImageView imageView;

	public VASTLogoStartView(Context context, String imageUrl, String clickUrl, int width,
			int height, RequestPamars params) {
		super(context);
		imageView = new ImageView(context);
		// FIT_XY stretches the picture to exactly width x height and ignores its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new LayoutParams(width, height));
		new VASTLogPlayer(imageView, context, this, imageUrl);
	}

	@Override
	public void onImageFailed() {
	}

	@Override
	public void ImageLoaded(InputStream is) {
		// decodeStream returns null for undecodable data, which clears the image instead of
		// throwing.
		imageView.setImageBitmap(BitmapFactory.decodeStream(is));
	}
}
