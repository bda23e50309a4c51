/*
 * Customizes the ShareSDK authorization page as it is created: hides the SDK logo, sets a centered
 * title from R.string.str_cancal on a gray bar, and replaces the default pop-up animation with its
 * own slide.
 */
package com.velrelor.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.velrelor.app.velrelor.R;

public class MyAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		hideShareSDKLogo();
		TitleLayout ll = getTitleLayout();
		ll.getTvTitle().setText(R.string.str_cancal);
		ll.setBackgroundColor(Color.GRAY);
		ll.getTvTitle().setGravity(Gravity.CENTER);
		disablePopUpAnimation();
        View rv = (View) getBodyView().getParent();
        // Slides the body's parent in from the left: X starts at -1.0 of its own width and ends at
        // 0, Y stays at 0, over 1000 ms.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        ta.setDuration(1000);
        rv.setAnimation(ta);
	}
		
}
