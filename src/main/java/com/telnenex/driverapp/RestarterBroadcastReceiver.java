/*
 * On any broadcast it receives, starts both SaveMyAppsService and MyService1, without checking the
 * intent's action.
 */
package com.telnenex.driverapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestarterBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, SaveMyAppsService.class));
		context.startService(new Intent(context, MyService1.class));
	}
}
