/*
 * Collects a driver's rating of a customer visit on five criteria, each picked from a four-button
 * radio group, along with a customer code and a free comment, and sends them to a web service. The
 * five listeners set in onCreate each write one score field from 1 to 4 and dim the button that
 * was checked before in their group. submitfeedback checks that the code is filled and every score
 * is non-zero, reads the device ID and location, and, when a network is available, makes the call
 * on a background thread. The service reply picks one of three dialogs, which are shown back on
 * the UI thread.
 */
package com.telnenex.driverapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

public class Driver_Feedback extends AppCompatActivity {

	/**
	 * Shared with the background thread in submitfeedback, which shows it again and dismisses it
	 * in its finally block.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Reply from the web service; the worker thread writes it, and the finally block compares it
	 * against "1" and "Customer code is wrong".
	 */
	String result;
	/**
	 * Scores for the five groups: 0 means nothing has been picked yet and blocks submission;
	 * otherwise the value is 1 to 4 by the position of the checked button.
	 */
	int Cooperative = 0;
	int Attitude = 0;
	int Cleanness = 0;
	int Wearing_PPE = 0;
	int Unloading_procedure = 0;

	 /**
	  * Per-group ID of the button checked last; it is 0 until the group's first change, which
	  * tells the listener whether there is a previous button to dim.
	  */
	 int lastChecked1=0,lastChecked2=0,lastChecked3=0,lastChecked4=0,lastChecked5=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drivers_feedback);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		final RadioGroup radioGroup1 = findViewById(R.id.radioGroup1);
		final RadioGroup radioGroup2 = findViewById(R.id.radioGroup2);
		final RadioGroup radioGroup3 = findViewById(R.id.radioGroup3);
		final RadioGroup radioGroup4 = findViewById(R.id.radioGroup4);
		final RadioGroup radioGroup5 = findViewById(R.id.radioGroup5);

		OnCheckedChangeListener myOnCheckedChangeListener1 = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// On the first change there is nothing to dim; later, for example going from
				// radio2 to radio4, radio2 is set to 0.4 alpha before lastChecked1 takes radio4's
				// ID.
				if(lastChecked1==0)
				{
					lastChecked1=checkedId;
				}
				else
				{
					RadioButton previous=findViewById(lastChecked1);
					previous.setAlpha(0.4f);
					lastChecked1=checkedId;
				}
				RadioButton checkedRadioButton = findViewById(checkedId);
				// Maps the button to its score, from radio1 giving 1 up to radio4 giving 4; an ID
				// outside these four leaves Cooperative as it was and the button's alpha
				// unchanged.
				switch (checkedId) {
					case R.id.radio1:
						checkedRadioButton.setAlpha(1.0f);
						Cooperative = 1;
						break;
					case R.id.radio2:
						checkedRadioButton.setAlpha(1.0f);
						Cooperative = 2;
						break;
					case R.id.radio3:
						checkedRadioButton.setAlpha(1.0f);
						Cooperative = 3;
						break;
					case R.id.radio4:
						checkedRadioButton.setAlpha(1.0f);
						Cooperative = 4;
						break;
				}

			}
		};
		radioGroup1.setOnCheckedChangeListener(myOnCheckedChangeListener1);

		OnCheckedChangeListener myOnCheckedChangeListener2 = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if(lastChecked2==0)
				{
					lastChecked2=checkedId;
				}
				else
				{
					RadioButton previous=findViewById(lastChecked2);
					previous.setAlpha(0.4f);
					lastChecked2=checkedId;
				}
				RadioButton checkedRadioButton = findViewById(checkedId);
				// Same pattern as the first group, with radio5 to radio8 giving Attitude 1 to 4.
				switch (checkedId) {
					case R.id.radio5:
						checkedRadioButton.setAlpha(1.0f);
						Attitude = 1;
						break;
					case R.id.radio6:
						checkedRadioButton.setAlpha(1.0f);
						Attitude = 2;
						break;
					case R.id.radio7:
						checkedRadioButton.setAlpha(1.0f);
						Attitude = 3;
						break;
					case R.id.radio8:
						checkedRadioButton.setAlpha(1.0f);
						Attitude = 4;
						break;
				}
			}
		};
		radioGroup2.setOnCheckedChangeListener(myOnCheckedChangeListener2);

		OnCheckedChangeListener myOnCheckedChangeListener3 = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(lastChecked3==0)
				{
					lastChecked3=checkedId;
				}
				else
				{
					RadioButton previous=findViewById(lastChecked3);
					previous.setAlpha(0.4f);
					lastChecked3=checkedId;
				}
				RadioButton checkedRadioButton = findViewById(checkedId);
				// radio9 to radio12 give Cleanness 1 to 4.
				switch (checkedId) {
					case R.id.radio9:
						checkedRadioButton.setAlpha(1.0f);
						Cleanness = 1;
						break;
					case R.id.radio10:
						checkedRadioButton.setAlpha(1.0f);
						Cleanness = 2;
						break;
					case R.id.radio11:
						checkedRadioButton.setAlpha(1.0f);
						Cleanness = 3;
						break;
					case R.id.radio12:
						checkedRadioButton.setAlpha(1.0f);
						Cleanness = 4;
						break;
				}
			}
		};
		radioGroup3.setOnCheckedChangeListener(myOnCheckedChangeListener3);
		OnCheckedChangeListener myOnCheckedChangeListener4 = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if(lastChecked4==0)
				{
					lastChecked4=checkedId;
				}
				else
				{
					RadioButton previous=findViewById(lastChecked4);
					previous.setAlpha(0.4f);
					lastChecked4=checkedId;
				}
				RadioButton checkedRadioButton = findViewById(checkedId);
				// radio13 to radio16 give Wearing_PPE 1 to 4.
				switch (checkedId) {
					case R.id.radio13:
						checkedRadioButton.setAlpha(1.0f);
						Wearing_PPE = 1;
						break;
					case R.id.radio14:
						checkedRadioButton.setAlpha(1.0f);
						Wearing_PPE = 2;
						break;
					case R.id.radio15:
						checkedRadioButton.setAlpha(1.0f);
						Wearing_PPE = 3;
						break;
					case R.id.radio16:
						checkedRadioButton.setAlpha(1.0f);
						Wearing_PPE = 4;
						break;
				}
			}
		};
		radioGroup4.setOnCheckedChangeListener(myOnCheckedChangeListener4);
		OnCheckedChangeListener myOnCheckedChangeListener5 = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if(lastChecked5==0)
				{
					lastChecked5=checkedId;
				}
				else
				{
					RadioButton previous=findViewById(lastChecked5);
					previous.setAlpha(0.4f);
					lastChecked5=checkedId;
				}
				RadioButton checkedRadioButton = findViewById(checkedId);
				// radio17 to radio20 give Unloading_procedure 1 to 4.
				switch (checkedId) {
					case R.id.radio17:
						checkedRadioButton.setAlpha(1.0f);
						Unloading_procedure = 1;
						break;
					case R.id.radio18:
						checkedRadioButton.setAlpha(1.0f);
						Unloading_procedure = 2;
						break;
					case R.id.radio19:
						checkedRadioButton.setAlpha(1.0f);
						Unloading_procedure = 3;
						break;
					case R.id.radio20:
						checkedRadioButton.setAlpha(1.0f);
						Unloading_procedure = 4;
						break;
				}
			}
		};
		radioGroup5.setOnCheckedChangeListener(myOnCheckedChangeListener5);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_driver__incentives, menu);
		// Returning false tells the framework not to show the menu, so the inflated items stay
		// hidden.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow enabled in onCreate acts as back and closes the screen.
		if (id == android.R.id.home) {
			super.onBackPressed();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void submitfeedback(View view) {
		final EditText customercode = findViewById(R.id.customercode);
		final EditText comment = findViewById(R.id.comment);
		final String customer = customercode.getText().toString();
		// Here the code is only checked for being non-empty; whether it matches the current trip
		// is decided by the service reply.
		if (customer.length() < 1) {
			Toast.makeText(getApplicationContext(), "Enter customer code",
					Toast.LENGTH_LONG).show();
		} else if (Attitude == 0 || Cleanness == 0 || Cooperative == 0
				|| Wearing_PPE == 0 || Unloading_procedure == 0) {
			// Every score must be 1 to 4, so any group still at 0 stops the request before the
			// device ID, location or network is read.
			Toast.makeText(getApplicationContext(),
					"Give feedback for all sections", Toast.LENGTH_LONG).show();

		} else {
			// The device ID and the location string are read on the UI thread before the worker
			// starts, and are captured as finals for the request.
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			final String device_id = telephonyManager.getDeviceId();
			final GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
			final String latlng=gpsTracker.getLocation();
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			// The loop sleeps in 100 ms steps until 1000 ms and makes the request once, on the
			// first step, so the dialog stays up for at least about a second, and longer if the
			// call blocks.
			Thread t = new Thread() {
				public void run() {

					int wait = 0;
					try {
						while (wait < 1000) {
							sleep(100);
							wait = wait + 100;

							if (wait == 100) {
								progressDialog.show();
								WebserviceCall webserviceCall = new WebserviceCall();
								 // All scores are sent as decimal strings, so Cooperative 3
								 // becomes "3"; the comment text is read at send time.
								 result = webserviceCall.InsertDriverFeedback(
										device_id,
										customer,
										latlng,
										String.valueOf(Cooperative),
										String.valueOf(Attitude),
										String.valueOf(Cleanness),
										String.valueOf(Wearing_PPE),
										String.valueOf(Unloading_procedure),
										comment.getText().toString());
							}
						}
					} catch (InterruptedException e) {
					} finally {
						// code in finally() will run even when an
						// exception occurs here
						progressDialog.dismiss();
						// Dialogs and field edits must run on the UI thread, which is why each
						// branch goes through runOnUiThread.
						if (result.equals("1")) {
							Driver_Feedback.this.runOnUiThread(new Runnable() {
								public void run() {
									// Fields are cleared only on a reply of "1"; the radio
									// selections and scores are left as they were.
									comment.setText("");
									customercode.setText("");
									AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Driver_Feedback.this, android.R.style.Theme_Holo_Light_Dialog));
									builder.setIcon(R.drawable.success);
									builder.setTitle("Thank You ");
									builder.setMessage("Feedback Submitted.")
											.setCancelable(false)
											.setPositiveButton("Ok",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															// After a successful submission, the dialog button
															// closes the screen.
															finish();
															dialog.cancel();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();

								}

							});

						} else if (result.equals("Customer code is wrong")) {
							// This exact reply keeps the screen open so the driver can correct the
							// code and submit again.
							Driver_Feedback.this.runOnUiThread(new Runnable() {
								public void run() {

									AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Driver_Feedback.this, android.R.style.Theme_Holo_Light_Dialog));
									builder.setIcon(R.drawable.error);
									builder.setTitle("Wrong Input");
									builder.setMessage(
											"Enter current trip customer code")
											.setCancelable(false)
											.setPositiveButton("Ok",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();

								}

							});

						} else {
							// Any other reply, whatever its text, is shown as the not-in-trip
							// message.
							Driver_Feedback.this.runOnUiThread(new Runnable() {
								public void run() {

									AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Driver_Feedback.this, android.R.style.Theme_Holo_Light_Dialog));
									builder.setIcon(R.drawable.error);
									builder.setTitle("Not in trip");
									builder.setMessage(
											"During trip only, you can give feedback")
											.setCancelable(false)
											.setPositiveButton("Ok",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();

								}

							});

						}
					}
				}
			};
			// With no active connection the thread is never started: the dialog goes and only a toast
			// is shown.
			if (isNetworkAvailable()) {
				t.start();
			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * True only when an active network exists and reports itself connected; with no active network
	 * the info is null and the result is false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
