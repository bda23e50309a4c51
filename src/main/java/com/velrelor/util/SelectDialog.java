/*
 * A dialog with three buttons that reports each choice to the Handler given at construction and
 * then dismisses itself. The layout and button listeners are set up in onCreate, so the buttons
 * exist only after the dialog is first shown.
 */
package com.velrelor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velrelor.R;

public class SelectDialog extends AlertDialog implements android.view.View.OnClickListener{
	private Context context = null;
	private Handler handler = null;
	
	private Window dialogWindow = null;
	int[] animArray = null;
	int[] durationArray = null;
	
	private Button button1;
	private Button button2;
	private Button button3;
	
	public SelectDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public SelectDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
		
	}
	
	public void onClick(View v) {
		// Buttons are matched by view id; the first one also sends itself as the message object
		// and is hidden, so it stays hidden if this same dialog is shown again.
		switch(v.getId()) {
		
		case R.id.select_dialog_btn_1:
			
				handler.sendMessage(handler.obtainMessage(1001, button1));
				button1.setVisibility(View.GONE);
				this.dismiss();
			break;
		case R.id.select_dialog_btn_2:
			handler.sendEmptyMessage(1003);
			this.dismiss();
			break;
		case R.id.select_dialog_btn_3:
			handler.sendEmptyMessage(1004);
			this.dismiss();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dialog);
		button1 = (Button)findViewById(R.id.select_dialog_btn_1);
		button2 = (Button)findViewById(R.id.select_dialog_btn_2);
		button3 = (Button)findViewById(R.id.select_dialog_btn_3);
		
		
		
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);

		// Assigns the two array references from Const to the dialog's fields.
		this.animArray = Const.SPLASH_ANIM_PATTERN_1_ANIMARRAY;
		this.durationArray = Const.SPLASH_ANIM_PATTERN_1_DURATIONARRAY;
		
	

	}
	
	

}
