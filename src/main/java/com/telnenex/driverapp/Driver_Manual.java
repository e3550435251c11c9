/*
 * Titles the screen with the page chosen in Driver_Manual_List and shows that page with its
 * language.
 */
package com.telnenex.driverapp;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the section Driver_Manual_List.page in the language Driver_Manual_List.language.
 */
public class Driver_Manual extends TileScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_manual);
        setTitle(Driver_Manual_List.page);

        TextView manual = findViewById(R.id.manual);
        // Both are static fields that must be set before this screen starts; a null one is printed
        // as "null".
        manual.setText(Driver_Manual_List.page + "\nLanguage: " + Driver_Manual_List.language);
    }
}
