/*
 * Runs the splash screen. onCreate fills in the logo and title, starts an animation set built from
 * Const's paired arrays and posts finishTask on the main looper; onDestroy removes that callback
 * again.
 */
package com.velrelor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.util.Const;

/**
 * Shown over Main at a cold start: the app's logo and name, animated, then it finishes with
 * RESULT_OK after two seconds.
 */
public class Splash extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Sets RESULT_OK before finishing, so a caller that started Splash for a result sees a normal
	 * end.
	 */
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ImageView logo = (ImageView) findViewById(R.id.splash_logo);
		logo.setImageResource(R.drawable.awebar_logo);
		TextView title = (TextView) findViewById(R.id.splash_title);
		title.setText(R.string.app_name);

		// The pattern's animations run together on the logo, each with its own duration.
		AnimationSet animSet = new AnimationSet(false);
		// The animation and duration arrays are read at the same index, so the duration array must
		// be at least as long as the animation array.
		for (int i = 0; i < Const.SPLASH_ANIM_PATTERN_1_ANIMARRAY.length; i++) {
			Animation anim = AnimationUtils.loadAnimation(this, Const.SPLASH_ANIM_PATTERN_1_ANIMARRAY[i]);
			anim.setDuration(Const.SPLASH_ANIM_PATTERN_1_DURATIONARRAY[i]);
			animSet.addAnimation(anim);
		}
		logo.startAnimation(animSet);

		// 2000 ms; the screen closes after this whether or not the animations have ended.
		handler.postDelayed(finishTask, 2000);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback keeps finishTask from running on a splash that is already gone,
		// for example after back was pressed.
		handler.removeCallbacks(finishTask);
		super.onDestroy();
	}
}
