/*
 * Drives a custom action bar laid out in a given ViewGroup: it finds the bar's buttons, starts
 * with the bar and every button hidden, and forwards taps to an ActionBarControl$Listener. Callers
 * reveal parts of the bar one by one through the visibility setters or as a group through
 * setThemeType. setBarVisibility also asks the listener whether the screen is at its root, which
 * picks the bar background. The back key is routed to the same listener callback as the up button.
 */
package com.velrelor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.R;

public class ActionBarControl 
  implements View.OnClickListener,
  			 View.OnLongClickListener {
 
  private ViewGroup bar = null;
  
  private ImageView headImage = null;
  private TextView headText = null;
  private ImageView autoGallerySettingIcon = null;
  private ImageView lowEndGallerySettingIcon = null;
  private ImageView settingsIcon = null;
  private ImageView customIcon = null;
  
  private ImageView upButton = null;
  
  private ActionBarControl$Listener listener = null;
  private Context context = null;

  private ImageView webBackButton = null;
  private ImageView webForwardButton = null;
  private ImageView webHomeButton = null;
  
  private static int[] themeOrdinalMap;
  
  /**
   * All ten views are looked up in the given bar, so its layout must contain each id; the bar and
   * every view stay hidden until a visibility setter runs.
   */
  public ActionBarControl(Context context, ActionBarControl$Listener listener,
                          ViewGroup bar) {
    this.context = context;
    this.listener = listener;
    this.bar = bar;
 
    headImage = 
    	(ImageView)this.bar.findViewById(R.id.actionbar_ib_headimg);
    headText = 
    	(TextView)this.bar.findViewById(R.id.actionbar_tv_headtap);
    autoGallerySettingIcon = 
     	(ImageView)this.bar.findViewById(R.id.actionbar_ib_view_auto_image_gallery_setting);
    lowEndGallerySettingIcon = 
        (ImageView)this.bar.findViewById(R.id.actionbar_ib_view_low_end_image_gallery_setting);
    settingsIcon = 
        (ImageView)this.bar.findViewById(R.id.actionbar_ib_menuItemSettings);
    upButton = 
    	(ImageView)this.bar.findViewById(R.id.actionbar_ib_up_button);
    customIcon = 
        (ImageView)this.bar.findViewById(R.id.actionbar_ib_menuItemCustom);

    webBackButton = (ImageView) this.bar
    		         .findViewById(R.id.actionbar_ib_webview_go_back);
    webForwardButton = (ImageView) this.bar
    		            .findViewById(R.id.actionbar_ib_webview_go_forward);
    webHomeButton = (ImageView) this.bar
    				.findViewById(R.id.actionbar_ib_webview_go_home);
    
    this.bar.setVisibility(View.GONE);
    
    headImage.setVisibility(View.GONE);
    headText.setVisibility(View.GONE);
    autoGallerySettingIcon.setVisibility(View.GONE);
    lowEndGallerySettingIcon.setVisibility(View.GONE);
    settingsIcon.setVisibility(View.GONE);
    upButton.setVisibility(View.GONE);
    webBackButton.setVisibility(View.GONE);
    webForwardButton.setVisibility(View.GONE);
    customIcon.setVisibility(View.GONE);
    webHomeButton.setVisibility(View.GONE);
    
    // This object is both click and long-click listener for every button; the head text gets
    // neither.
    autoGallerySettingIcon.setOnClickListener(this);
    autoGallerySettingIcon.setOnLongClickListener(this);
    settingsIcon.setOnClickListener(this);
    settingsIcon.setOnLongClickListener(this);
    lowEndGallerySettingIcon.setOnClickListener(this);
    lowEndGallerySettingIcon.setOnLongClickListener(this);
    
    
    upButton.setOnClickListener(this);
    upButton.setOnLongClickListener(this);
   
    
    customIcon.setOnClickListener(this);
    customIcon.setOnLongClickListener(this);
    
    headImage.setOnClickListener(this);
    headImage.setOnLongClickListener(this);
    
    webBackButton.setOnClickListener(this);
    webBackButton.setOnLongClickListener(this);
    
    webForwardButton.setOnClickListener(this);
    webForwardButton.setOnLongClickListener(this);
    
    webHomeButton.setOnClickListener(this);
    webHomeButton.setOnLongClickListener(this);
  }
    
  /**
   * Built lazily on first use and kept in the static field, it maps each theme's ordinal to the
   * case number setThemeType switches on: WEB_VIEW to 1, DATA_VIEW to 2, PLAYER_VIEW to 3. A
   * constant that cannot be resolved leaves its slot at 0, which setThemeType handles as its
   * default.
   */
  private static int[] buildThemeOrdinalMap() {
	  	int[] themeOrdinalMap = ActionBarControl.themeOrdinalMap;
	  	if (themeOrdinalMap == null) {
		  themeOrdinalMap = new int[ActionBarControl$ThemeType.values().length];
		  try {
			  themeOrdinalMap[ActionBarControl$ThemeType.DATA_VIEW.ordinal()] = 2;
		  } catch (NoSuchFieldError noSuchFieldError) {
		  } 
		  try {
			  themeOrdinalMap[ActionBarControl$ThemeType.PLAYER_VIEW.ordinal()] = 3;
		  } catch (NoSuchFieldError noSuchFieldError) {
		  } 
		  try {
			  themeOrdinalMap[ActionBarControl$ThemeType.WEB_VIEW.ordinal()] = 1;
		  } catch (NoSuchFieldError noSuchFieldError) {
		  } 
		  ActionBarControl.themeOrdinalMap = themeOrdinalMap;
	  }
	  return themeOrdinalMap; 
  }
  
  // a static method to get the value of the action bar's background. 
  public static int getBarBackground(boolean forceDrawable) {
	  // Low-end devices, and callers passing forceDrawable as true, get the first resource id; all
	  // others get the second.
	  int bgId = R.drawable.header_bg;
	  if (DeviceConfig.isLowEndDevice() == false && forceDrawable == false)
		  bgId = R.color.header_bg_color;
	  
	  return bgId;	  
  }
  
  // up button = tap on header app icon when has parent
  public void actionBarLUpClicked(View v) {
	  // Sends the same callback as a tap on the up button or the head image.
	  listener.onUpClicked(this);
  }
  
  public boolean isVisible() {
	  // Only VISIBLE counts; INVISIBLE and GONE both report false.
	  return this.bar.getVisibility() == View.VISIBLE;
  }
  
  public void onClick(View v) {
	    // Views are matched by identity; the settings, gallery and custom icons match no branch,
	    // so their clicks reach no listener method.
	    if (v == upButton || v == headImage) {
	      listener.onUpClicked(this);
	    }
	    else if (v == this.webBackButton) {
	      listener.onWebBackClicked(this);
	    }
	    else if (v == this.webForwardButton) {
	      listener.onWebFwdClicked(this);
	    }
	    else if (v == this.webHomeButton) {
	      listener.onWebHomeClicked(this);
	    }
  }
  
  public boolean onExternalKeyPressed(int keyCode, KeyEvent keyEvent) {
	  boolean handled = false;
	  // Back is reported to the listener as an up tap and consumed; other keys return false so the
	  // caller can handle them.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  listener.onUpClicked(this);
		  handled = true;
	  }
	  return handled;
  }
  
  public boolean onLongClick(View v) {
	    // Returning false leaves long clicks unconsumed on every button.
	    return false;
  }  
  
  public void setBarVisibility(boolean flag) {
	if (flag) {
		int bgResId = R.drawable.header_bg;
		// Same rule as getBarBackground, with isAtRoot in place of forceDrawable: a device that is
		// not low-end gets the color off the root screen and the drawable at the root.
		if (DeviceConfig.isLowEndDevice() == false && listener.isAtRoot(this) == false)
			bgResId = R.color.header_bg_color;
		
		bar.setBackgroundResource(bgResId);
		bar.setVisibility(View.VISIBLE);
	} else
	  bar.setVisibility(View.GONE);
  } 
  
  public void setHeadImgBitmap(Bitmap headImg) {
	  this.headImage.setImageBitmap(headImg);
  }
  
  /**
   * Hiding uses INVISIBLE, so the image keeps its space in the bar, unlike the head text, which is
   * set to GONE.
   */
  public void setHeadImgVisibility(boolean flag) {
	  if (flag)
		  headImage.setVisibility(View.VISIBLE);
	  else
		headImage.setVisibility(View.INVISIBLE);
  }
  
  public void setHeadTextVisibility(boolean flag) {
	  if (flag) {
		  // The text color is reset to white_bright each time the text is shown.
		  headText.setTextColor(context.getResources().getColor(
				                   R.color.white_bright));  
		  headText.setVisibility(View.VISIBLE);
	  } else
		  headText.setVisibility(View.GONE);
  }
  
  //call this function to set active theme 
  //and all the theme relative drawables should be set from here. 
  public void setThemeType(ActionBarControl$ThemeType themeType) {
    
  	// Only the web theme, mapped to 1, changes anything; the data and player themes reach the
  	// default and leave the bar as it is.
  	switch (buildThemeOrdinalMap()[themeType.ordinal()]) {
  		//Web Theme
        case 1:
        	setBarVisibility(true);
        	setUpVisibility(true);
        	setHeadImgVisibility(true);
        	setHeadTextVisibility(true);
        	
        	setWebGoBackVisibility(true);
        	setWebGoForwardVisibility(true);
        	setWebGoHomeVisibility(true);
        	break;
        	
        default:
        	break;
  	}    
  }
  
  public void setUpVisibility(boolean flag) {
	  if (flag) {
		  upButton.setVisibility(View.VISIBLE);
	  } else
		  upButton.setVisibility(View.INVISIBLE);
  }
  
  public void setWebGoBackVisibility(boolean flag) {
	  webBackButton.setVisibility(View.GONE);
  }
  
  public void setWebGoForwardVisibility(boolean flag) {
	  webForwardButton.setVisibility(View.GONE);   
  }
  
  public void setWebGoHomeVisibility(boolean flag) {
	  if (flag)
		  webHomeButton.setVisibility(View.VISIBLE);
	  else
		  webHomeButton.setVisibility(View.INVISIBLE);
  }
  
  public void setHeadTitle(String title) {
	this.headText.setText(title);
  }
}
