/*
 * Shows up to 12 clickable images in a ViewFlipper that rotates every 8 seconds, sized as a
 * full-width strip whose height follows the screen width. Images are added either as ready bitmaps
 * or by url, in which case a BannerImageLoadTask runs on a new thread. disable and enable hide and
 * restore the banner and remember which image was showing; on low-end devices the flipper has no
 * transition animations.
 */
package com.velrelor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageBanner {
	Activity activity = null;
	Animation inAnimation;
	Animation outAnimation;
	ViewFlipper flipper = null;
	ViewGroup.LayoutParams layoutParams = null;
	/**
	 * Mirrors the flipper's children by index and is capped at the same 12 as addImage.
	 */
	View[] views = new View[12];
	int displayedChild = 0;
	
	public ImageBanner(Activity activity, int flipperId, int holderId) {
		this.activity = activity;
		this.flipper = (ViewFlipper) activity.findViewById(flipperId);
		this.flipper.setFlipInterval(8000);
		
		if (DeviceConfig.isLowEndDevice() == false) {
			// Reuses the flipper's own animations, stretched to 4 seconds each; on low-end devices
			// both fields stay null, which enable checks later.
			inAnimation = flipper.getInAnimation();
			inAnimation.setDuration(4000);
			flipper.setInAnimation(inAnimation);
			outAnimation = flipper.getOutAnimation();
			outAnimation.setDuration(4000);
			flipper.setOutAnimation(outAnimation);
		} else {
			flipper.setOutAnimation(null);
			flipper.setInAnimation(null);
		}
		flipper.setPadding(0, 0, 0, 0);

		ImageView holder = (ImageView)activity.findViewById(holderId);
		if (holder != null) 
			layoutParams = holder.getLayoutParams();
		else
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							   ViewGroup.LayoutParams.WRAP_CONTENT); 
		
		layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		//banner height is a fixed ratio of the screen width
		layoutParams.height = (int) (DeviceConfig.getPixelWidth() * 0.352f);
	}
	
	/**
	 * Returns null when the url cannot be fetched or the stream does not decode to an image; once
	 * a connection is opened, it is disconnected on every path.
	 */
	public static Bitmap getBitmapFromURL(String url) { 
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try { 
			URL bmpUrl = new URL(url); 
			conn = (HttpURLConnection)bmpUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
	        bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) { 
			e.printStackTrace(); 
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		
		return bitmap; 		
	} 
	
	public void addImage(Bitmap bmp, View.OnClickListener imageLstr) {
		// Once 12 children are present, further images are dropped without notice.
		if (flipper.getChildCount() < 12) {
			ImageView imgElem = new ImageView(activity);
			imgElem.setImageBitmap(bmp);
			imgElem.setFadingEdgeLength(20);
			imgElem.setHorizontalFadingEdgeEnabled(true);
			imgElem.setScaleType(ImageView.ScaleType.FIT_XY);
			imgElem.setOnClickListener(imageLstr);
			
			// The new view takes the next free slot and the end of the flipper, so both indexes
			// stay equal.
			views[flipper.getChildCount()] = imgElem;
			flipper.addView(imgElem, flipper.getChildCount(), layoutParams);
		}
	}
	
	public void addImage(String url, View.OnClickListener imageLstr) {
		try {
			Thread backgroundTask = new Thread(new BannerImageLoadTask(this, url, imageLstr));
			backgroundTask.setName(this.getClass().getName());
			backgroundTask.start();
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}

	public void clear() {
		this.flipper.stopFlipping(); 
		this.flipper.removeAllViews();
	}
	
	public void close() {
		this.clear();
		this.flipper.setVisibility(View.GONE);
	}
	
	public void disable() {
		this.flipper.stopFlipping(); 
		
		// Saves the child being shown so that enable can return to it.
		displayedChild = this.flipper.getDisplayedChild();
		flipper.setAutoStart(false);
		flipper.setOutAnimation(null);
		flipper.setInAnimation(null);
		this.flipper.setVisibility(View.GONE);
	}
	
	public void enable() {
		// Does nothing if the banner is already visible. The animations are set to zero duration
		// so the restored image appears without a transition, and a BannerDelayedTask is started
		// with 1000; low-end devices skip this because no animations were kept.
		if (this.flipper.getVisibility() != View.VISIBLE) {
			this.flipper.setDisplayedChild(displayedChild);
			if (inAnimation != null && outAnimation != null) {
				inAnimation.setDuration(0);
				outAnimation.setDuration(0);
				this.flipper.setInAnimation(inAnimation);
				this.flipper.setOutAnimation(outAnimation);
				
				try {
					Thread backgroundTask = new Thread(new BannerDelayedTask(this, 1000));
					backgroundTask.setName(this.getClass().getName());
					backgroundTask.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.startFlipping();
			this.flipper.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isBannerView(View view) {
		return (view.getParent() == this.flipper); 
	}
	

	public void startFlipping() {
		flipper.startFlipping(); 
	}
	
	public void stopFlipping() {
		flipper.stopFlipping();
	}

	
}
