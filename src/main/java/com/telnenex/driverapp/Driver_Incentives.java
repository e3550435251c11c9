package com.telnenex.driverapp;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

/**
 * The driver's points from Gridmenu.points, then the transporter ranking and the best driver.
 */
public class Driver_Incentives extends TileScreen {
    // One label per entry of the GetDriverpoints reply, in its order.
    String[] labels = {"Driver", "This month points", "Driver rank", "Total points", "Transporter",
            "Transporter points", "Transporter rank", "Vehicle"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_incentives);

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            if (i > 0)
                text.append("\n");
            text.append(labels[i]).append(" : ").append(Gridmenu.points[i].trim());
        }
        TextView points = findViewById(R.id.driver_points);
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
}
