/*
 * Password screen. Submit compares the typed text with applockPassword. A match sets
 * SaveMyAppsService.app_allow and isopened, clears the field, sends the task to the background and
 * finishes. An empty or wrong entry only shows a toast. Back is swallowed, so the right password
 * is the only way off this screen.
 */
package com.telnenex.driverapp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class App_lock extends Activity {
    public static String applockPassword = "APP_LOCK_PASSWORD";
    public static boolean isopened = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock);
        Button submit = findViewById(R.id.submit);
        final EditText password = findViewById(R.id.text);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (password.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter password", Toast.LENGTH_SHORT).show();
                } else if (password.getText().toString().equals(applockPassword)) {
                    // The true argument lets the task move to the background even when this
                    // activity is not its root.
                    moveTaskToBack(true);
                    SaveMyAppsService.app_allow = true;
                    password.setText("");
                    isopened = true;
                    // finishAndRemoveTask exists from Lollipop on and also drops the task from
                    // recents; older versions only finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else
                        finish();
                } else
                    Toast.makeText(getApplicationContext(), "Wrong password", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    public void onDestroy() {
        super.onDestroy();

    }
}
