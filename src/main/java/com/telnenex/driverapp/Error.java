package com.telnenex.driverapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows error_text, which the caller sets before startActivity. Inside this package the name
 * shadows java.lang.Error.
 */
public class Error extends Activity {
    public static String error_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error);
        TextView text = findViewById(R.id.error_message);
        text.setText(error_text);
    }
}
