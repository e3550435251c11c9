package com.telnenex.driverapp;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The driver's points from Gridmenu.points, then the transporter ranking and the best driver.
 */
public class Driver_Incentives extends AppCompatActivity {
    // One label per entry of the GetDriverpoints reply, in its order.
    String[] labels = {"Driver", "This month points", "Driver rank", "Total points", "Transporter",
            "Transporter points", "Transporter rank", "Vehicle"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_incentives);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            if (i > 0)
                text.append("\n");
            text.append(labels[i]).append(" : ").append(Gridmenu.points[i].trim());
        }
        TextView points = (TextView) findViewById(R.id.driver_points);
        points.setText(text);

        // On recreation the fragment manager restores both fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.transporter_container, new Transporter_Incentive())
                    .add(R.id.best_driver_container, new Best_Driver())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_driver__incentives, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
