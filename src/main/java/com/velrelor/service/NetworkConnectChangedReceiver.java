/*
 * Shows a toast when Wi-Fi starts turning off and a different toast once it is off, but only while
 * the stored int "wifi_open" equals 1. Other Wi-Fi states and other broadcast actions are ignored.
 */
package com.velrelor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.velrelor.app.velrelor.R;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;

/**
 * 网络状态监听
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	private SharedPreManager mPreManager;
    
	@Override
    public void onReceive(Context context, Intent intent) {
		mPreManager = new SharedPreManager(context);
		
		// The preference is read again on every broadcast, so a change to "wifi_open" takes effect
		// at the next Wi-Fi event without registering the receiver again.
		boolean is3GOpen = (mPreManager.getInt("wifi_open") == 1) ? true : false;
        if(is3GOpen){
	        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
	            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0);
	            switch (wifiState) {
		            case WifiManager.WIFI_STATE_DISABLING: 
		            	ShowManager.showToast(context, R.string.str_3Gunconnect);
		            	break;
		            case WifiManager.WIFI_STATE_DISABLED:
		            	ShowManager.showToast(context, R.string.str_3Gconnect);
		            	break;
		            default: break;
		            }
	            }
	        }
    }
}
