/*
 * Shows a blinking logo, then decides which screen the driver sees. It checks the network, asks
 * for three runtime permissions one at a time, and asks a web service whether the device's IMEI is
 * authorised. When all permissions are already granted, onCreate runs the whole check itself;
 * otherwise onRequestPermissionsResult requests each missing permission in turn and finally calls
 * main. Results travel through static fields read by other screens: isAuthorised and isBirthday
 * here, device_id and points on Gridmenu, result on Transporter_Incentive and Best_Driver, and
 * error_text on Error. A successful check is cached in the "MyDriver" preferences with a timestamp
 * in seconds, so onCreate skips the IMEI call when that timestamp is at most an hour old.
 */
package com.telnenex.driverapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.telephony.TelephonyManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {
	/**
	 * Holds the string CheckIMEI returns; a value containing "Exception" marks a failed call,
	 * which the navigation code reports as a server problem rather than an unregistered device.
	 */
	public static String isAuthorised = "false" ;
	public static String isBirthday = "false"; 
	/**
	 * Seconds since the last cached verification, set only when all three cached preference values
	 * are present; it stays 0 otherwise, which forces a fresh IMEI check. Being static, it keeps
	 * its value across instances in the same process.
	 */
	static long time_span;
	/**
	 * Each request code routes a permission result to its own case in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 100;
	private static final int MY_PERMISSIONS_REQUEST_READ_LOCATION = 101;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 102;

	@SuppressLint("MissingPermission") @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		//-------------blink logo-------//
		blink();
		// Without a connection the dialog can't be dismissed with back, and its only button exits
		// the process; the return keeps the permission and server steps from running.
		if (!this.isNetworkAvailable()) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(Splash.this,  android.R.style.Theme_Holo_Light_Dialog));
			alertDialog.setIcon(R.drawable.error);
			alertDialog.setTitle("No Network connection");
			alertDialog.setMessage("Check your internet connections").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
					dialog.cancel();
					Splash.this.finish();
					System.exit(0);
				}
			});
			AlertDialog alert = alertDialog.create();
			alert.show();
			return;
		}
		// Mode 0 is MODE_PRIVATE; main writes the same three keys after a successful check.
		final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyDriver", 0);
		final String device = pref.getString("device", null);
		final String E_birthday = pref.getString("birthday", null);
		final long lastverified =  pref.getLong("lastverified", 0);
		// Permissions are asked in the order phone state, location, storage, one per request; each
		// grant continues the chain in onRequestPermissionsResult, so the final else runs only
		// when all three are already granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_READ_LOCATION);
		}else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
        }else{
			// Example: lastverified 1000 and now 2800 seconds gives time_span 1800, at most 3600,
			// so the thread below trusts the cache and only reloads incentives.
			if (device != null && E_birthday != null && lastverified>0) {
				// Both sides are seconds, because lastverified is stored as
				// currentTimeMillis()/1000.
				time_span = (System.currentTimeMillis()/1000)-lastverified;
				isAuthorised = "true";
				isBirthday = E_birthday;
			}
			// getIMEI returns null if TelephonyManager throws; that null is passed on to the web
			// service calls unchanged.
			final String deviceid = getIMEI();
			Gridmenu.device_id = deviceid;
			// All network calls run off the UI thread; this thread also starts the next screen and
			// finishes the splash when done.
			new Thread() {				
				public void run() {
					try {
						//check domain url
						WebserviceCall webserviceCall = new WebserviceCall();
						// The response is expected to be a JSON array whose first object carries a
						// DomainUrl field.
						String appVersion = webserviceCall.GetAppVersion(getApplicationContext().getPackageName());
						if (appVersion != null){
							try {
								JSONArray jArray = new JSONArray(appVersion);
								JSONObject version = new JSONObject(jArray.get(0).toString());
								if (version.getString("DomainUrl").contains("http")) {
									Config.DOMAINURL1 = version.getString("DomainUrl");
									if (version.getString("DomainUrl").contains("https://"))
												Config.DOMAINURL2 = version.getString("DomainUrl").replace("https://", "http://");
									else 
												Config.DOMAINURL2 = version.getString("DomainUrl").replace("http://", "https://");
								}																												
							} catch (JSONException e) {
								e.printStackTrace();
							}					
						}
						
						// 0 means no usable cache; above 3600 means the last verification is older
						// than an hour.
						if (time_span == 0 || time_span > 3600){
							isAuthorised = webserviceCall.CheckIMEI(deviceid);
							if (isAuthorised.equals("true")) {
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("device", "true");
								// Birthday is reset to "false" on every successful check and set
								// to "true" only when IsBirthday says so, so an old flag does not
								// carry over.
								editor.putString("birthday","false");
								editor.putLong("lastverified", System.currentTimeMillis()/1000);
								isBirthday = webserviceCall.IsBirthday(deviceid);
								if(isBirthday.equals("true")){
									editor.putString("birthday", "true"); }
								// apply writes in the background; the navigation below does not
								// wait for it.
								editor.apply();
								//drivers points
								Gridmenu.points = webserviceCall.GetDriver_Incentives(deviceid).replace("\"", " ").split(",");
								Transporter_Incentive.result = webserviceCall.GetTransporter_Incentives(deviceid);
								Best_Driver.result = webserviceCall.BestDriver_Incentives(deviceid);								
							}		
						} else {
							Gridmenu.points = webserviceCall.GetDriver_Incentives(deviceid).replace("\"", " ").split(",");
							Transporter_Incentive.result = webserviceCall.GetTransporter_Incentives(deviceid);
							Best_Driver.result = webserviceCall.BestDriver_Incentives(deviceid);	
						}
					} catch (Exception e) {
						// navigation is handled in finally
					} finally {
						// Runs even if a call above threw, so the splash always moves on. On the
						// cached path isAuthorised is already "true" from onCreate. A birthday
						// sends the driver to Map with Place cleared instead of Gridmenu.
						if(isAuthorised.equals("true")){
							Intent dash = new Intent(Splash.this, Gridmenu.class);
							if(isBirthday.equals("true")){
								dash = new Intent(Splash.this, Map.class); Map.Place = null; }
							startActivity(dash);
							finish();							
						} else {
							final Intent despatch_screen = new Intent(Splash.this, Error.class); 
							// Default text, replaced when isAuthorised contains "Exception"; both
							// branches open the same Error screen.
							Error.error_text = "UnAuthorised device, Contact ACME FUELS to register your IMEI ";
							if (isAuthorised.contains("Exception")) {
								Error.error_text = "Server not responding,Please try again later";
									startActivity(despatch_screen);
									finish();
							} else {
								startActivity(despatch_screen);
								finish();									
							}
						}	
						
					}							        	        
				}				
			}.start();
		}		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
		// A grant requests the next missing permission in the same order as onCreate, and the last
		// grant calls main; a refusal shows a dialog whose button exits the process.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_READ_LOCATION);
                    }else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
					}else{
						// main repeats the IMEI check without consulting the cached timestamp.
						main();
					}

				}else {
					// The dialog's only button finishes the activity and exits, so the app can't
					// go on without this permission.
					AlertDialog alertDialog = new AlertDialog.Builder(Splash.this).create();
					alertDialog.setTitle("Permission Need");
					alertDialog.setMessage("PHONE STATE permission is mandatory to run app.");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							dialog.dismiss();
							Splash.this.finish();
							System.exit(0);
						}
					});
					alertDialog.show();				}
				return;
			}
			case MY_PERMISSIONS_REQUEST_READ_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
					}else{
						main();
					}
				}else {
					AlertDialog alertDialog = new AlertDialog.Builder(Splash.this).create();
					alertDialog.setTitle("Permission Need");
					alertDialog.setMessage("Location permission is mandatory to run app.");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							dialog.dismiss();
							Splash.this.finish();
							System.exit(0);
						}
					});
					alertDialog.show();				}
				return;
			}
				case MY_PERMISSIONS_REQUEST_STORAGE: {
					// If request is cancelled, the result arrays are empty.
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						main();

					}else {
						AlertDialog alertDialog = new AlertDialog.Builder(Splash.this).create();
						alertDialog.setTitle("Permission Need");
						alertDialog.setMessage("Storage permission is mandatory to run app.");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int which) {
								dialog.dismiss();
								Splash.this.finish();
								System.exit(0);
							}
						});
						alertDialog.show();				}
					return;
				}
			}
		}
	// Blinking Text
	private void blink() {
		// Alpha goes from 0 to 1 in 200 ms and then reverses, forever, so the logo fades in and
		// out every 400 ms.
		final TextView tv = findViewById(R.id.logo);
		final Animation anim = new AlphaAnimation(0.00f, 1.00f);
		anim.setDuration(200);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		tv.startAnimation(anim);
	}

	@SuppressLint("MissingPermission")
	public String getIMEI() {
		try{
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
			return manager.getDeviceId();
		}catch(Exception e){				
			// main() calls this from its worker thread, where a toast can't be made.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Give READ_PHONE_STATE permission", Toast.LENGTH_LONG).show(); }});
			// Null flows back to the caller: getdata shows a toast for it, while onCreate and main
			// pass it straight to the web service.
			return null; }
	}
	
	//-------Check for internet Connections
	private boolean isNetworkAvailable() {
		// An active network that is not yet connected counts as unavailable.
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (activeNetwork != null && activeNetwork.isConnected()) { return true; }
		return false;
	}
	
	//----Fetching data from Server
	public void getdata(final String device_id) {
		// Fetches only the incentive data and then navigates using whatever isAuthorised and
		// isBirthday already hold.
		if(device_id == null){ 
			Toast.makeText(getApplicationContext(), "Give READ_PHONE_STATE Permission", Toast.LENGTH_LONG).show();
		} else{

			new Thread() {
				public void run() {
					int waited = 0;
					try {
						// Calls are made on the first pass, after one 100 ms sleep; setting waited
						// to 600 then ends the loop at once.
						while (waited < 400) {
							sleep(100);
							waited += 100;
							if (waited == 100) {
								WebserviceCall reg = new WebserviceCall();
								Gridmenu.points = reg.GetDriver_Incentives(device_id).replace("\"", " ").split(",");
								Transporter_Incentive.result = reg.GetTransporter_Incentives(device_id);
								Best_Driver.result = reg.BestDriver_Incentives(device_id);
								waited = 600; }}
					} catch (Exception e) {
						// navigation is handled in finally
					} finally {
						// points is null when GetDriver_Incentives never assigned it, for example
						// because the call threw.
						if (Gridmenu.points == null) {
							final Intent alert = new Intent(Splash.this, Error.class);
							Error.error_text = "Server not responding, try again later";
							startActivity(alert);
							Splash.this.finish();
						} else {
							// A first element containing "Exception" marks a failed incentives
							// call, shown as a time-out.
							if (!Gridmenu.points[0].contains("Exception")) {
								if (isAuthorised.equals("true")) {
									Intent Menuscreen = new Intent(Splash.this, Gridmenu.class);
									if(isBirthday.equals("true")){
										Menuscreen = new Intent(Splash.this, Map.class); Map.Place = null; }
									startActivity(Menuscreen);
									Splash.this.finish();
								} else {
									final Intent despatch_screen = new Intent(Splash.this, Error.class);
									Error.error_text = "UnAuthorised device, please register your IMEI";
									if (isAuthorised.contains("Exception")) {
										Error.error_text = "Server not responding, try again later";
											startActivity(despatch_screen);
											Splash.this.finish();
									} else {
										startActivity(despatch_screen);
										Splash.this.finish();									
									}
								}								
							} else {
								final Intent alert = new Intent(Splash.this, Error.class);
								Error.error_text = "Server time out error, try again later";
								startActivity(alert);
								Splash.this.finish();
							}
						}
					}
				}
			}.start();
		}
	}
	
	//----Fetching data from Server
	private void main() {
		final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyDriver", 0);
		new Thread() {
			public void run() {
				int waited = 0;
				try {
					// Unlike getdata, waited is not pushed past the limit: the calls run at 100,
					// then the loop sleeps until 500, about half a second plus call time.
					while (waited < 500) {
						sleep(100);
						waited += 100;
						if (waited == 100) {
							String deviceid = getIMEI();
							Gridmenu.device_id = deviceid;
							//check if device is authorised
							WebserviceCall reg = new WebserviceCall();
							// Always asks the server here; time_span is neither read nor updated.
							isAuthorised = reg.CheckIMEI(deviceid);
							if (isAuthorised.equals("true")) {
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("device", "true");
								editor.putString("birthday","false");
								editor.putLong("lastverified", System.currentTimeMillis()/1000);
								isBirthday = reg.IsBirthday(deviceid);
								if(isBirthday.equals("true")){
									editor.putString("birthday", "true"); }
								editor.apply();
								//drivers points
								Gridmenu.points = reg.GetDriver_Incentives(deviceid).replace("\"", " ").split(",");
								Transporter_Incentive.result = reg.GetTransporter_Incentives(deviceid);
								Best_Driver.result = reg.BestDriver_Incentives(deviceid);}}}
				} catch (InterruptedException e) {
					// navigation is handled in finally
				} finally {	
					// Same routing as onCreate: Map for a birthday, Gridmenu otherwise, and Error
					// for an unauthorised device or a failed server call.
					if(isAuthorised.equals("true")){
						Intent dash = new Intent(Splash.this, Gridmenu.class);
						if(isBirthday.equals("true")){
							dash = new Intent(Splash.this, Map.class); Map.Place = null; }
						startActivity(dash);
						Splash.this.finish();							
					} else {
						final Intent despatch_screen = new Intent(Splash.this, Error.class);
						Error.error_text = "UnAuthorised device, please register your IMEI";
						if (isAuthorised.contains("Exception")) {
							Error.error_text = "Server not responding, try again later";
								startActivity(despatch_screen);
								Splash.this.finish();
						} else {
							startActivity(despatch_screen);
							Splash.this.finish();									
						}
					}	
					
				} 
			}
		}.start();
	}
}
