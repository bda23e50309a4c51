/*
 * Settings menu list adapter that shows a title per row and, for two specific rows, an on/off
 * SlipButton whose state is kept in SharedPreManager. The network row stores "wifi_open" and shows
 * a toast. The timer row stores "TIMER_OPEN" and either opens a TimerDialog or posts message 140
 * to the handler passed to setHandler. setList must be called before the list is shown, and
 * setHandler before the timer switch is toggled. Cancelling the dialog resets the timer flag and
 * redraws the rows so the switch shows off again.
 */
package com.velrelor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelor.app.velrelor.R;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.widget.SlipButton;
import com.velrelor.widget.SlipButton.OnChangedListener;
import com.velrelor.widget.TimerDialog;

public class MenuAdapter extends BaseAdapter  implements OnChangedListener{

	private Context mContext ;
	private String[] mList ;
	private int openMode = 0;  
	private SharedPreManager mPreManager ;
	private Handler mHandler ;
	
	public MenuAdapter(Context msgContext){
		mContext =msgContext;
		mPreManager = new SharedPreManager(mContext);
	}
	
	public void setList(String[] list) {
		mList = list;
	}
	
	public void setHandler(Handler msgHandler){
		mHandler = msgHandler ;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below sets the button's visibility and state again
		// rather than relying on the inflated defaults.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
		}
		TextView textView = (TextView)convertView.findViewById(R.id.menu_title);
		textView.setText(mList[position]);
		SlipButton slipButton = (SlipButton)convertView.findViewById(R.id.btn_wifi);
		// Rows are matched by their displayed text against string resources, so a row whose title
		// differs from R.string.str_3G or R.string.menu_timer gets no switch.
		if(mList[position].equals(mContext.getResources().getString(R.string.str_3G))){
			slipButton.setVisibility(View.VISIBLE);
			slipButton.setFocusable(true);
			// The switch shows on only when the stored value is exactly 1; the off value -1
			// written by OnChanged, and any other value, show off.
			slipButton.setCheck(mPreManager.getInt("wifi_open")==1);
			slipButton.SetOnChangedListener(this);
		}else if(mList[position].equals(mContext.getResources().getString(R.string.menu_timer))){
			slipButton.setVisibility(View.VISIBLE);
			slipButton.setFocusable(true);
			slipButton.setCheck(mPreManager.getInt("TIMER_OPEN")==1);
			slipButton.SetOnChangedListener(new OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						mPreManager.saveInt("TIMER_OPEN", 1);
						ShowTimerDialog() ;
					} else {
						mPreManager.saveInt("TIMER_OPEN", 0);
						// obtainMessage(140, -1) sets what to 140 and boxes -1 as the message
						// object; its meaning is left to the handler's receiver.
						mHandler.sendMessage(mHandler.obtainMessage(140, -1));
					}
				}
			});
		}else{
			slipButton.setVisibility(View.GONE);
			slipButton.setFocusable(false);
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Listener for the network row only: stores 1 when switched on and -1 when off, then shows a
	 * toast with duration 0, which is Toast.LENGTH_SHORT.
	 */
	@Override
	public void OnChanged(boolean CheckState) {
		
        if (CheckState ==true) {

        	mPreManager.saveInt("wifi_open", 1);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.netnoteon), 0).show();
        }else {
        	mPreManager.saveInt("wifi_open", -1);
			Toast.makeText(mContext, mContext.getString(R.string.netnoteoff), 0).show();
        }
	}
	
	/**
	 * The dialog receives the same handler, so setHandler must have run before the timer switch is
	 * turned on.
	 */
	private void ShowTimerDialog() {
		TimerDialog dialog = new TimerDialog(mContext, R.style.VelrelorDialog,
				R.layout.layout_timer, mHandler);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				mPreManager.saveInt("TIMER_OPEN", 0);
				// Redrawing makes getView read TIMER_OPEN as 0, so the timer switch returns to
				// off.
				notifyDataSetChanged();
			}
		});
		dialog.show();
	}
	
}
