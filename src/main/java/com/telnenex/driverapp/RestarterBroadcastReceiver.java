package com.telnenex.driverapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestarterBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mIntent=new Intent(context,SaveMyAppsService.class);
		context.startService(mIntent);
		context.startService(new Intent(context, MyService1.class));
	}
}
