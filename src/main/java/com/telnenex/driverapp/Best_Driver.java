/*
 * Fragment showing one driver record. The static result string must hold a JSON object with name,
 * point and t_name before the view is created. For {"name":"A","point":"12","t_name":"T"} it shows
 * A, "This month Points : 12" and T. On a JSONException the views not yet filled keep their layout
 * text and the view is still returned.
 */
package com.telnenex.driverapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Best_Driver extends Fragment {
    TextView driver_name, points, transporter;
 public static  String result;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.best_driver, container, false);
        try {
            driver_name = view.findViewById(R.id.drivername);
            points = view.findViewById(R.id.points);
            transporter = view.findViewById(R.id.transporter);
            JSONObject obj = new JSONObject(result);

            driver_name.setText(obj.getString("name"));
            points.setText("This month Points : " + obj.getString("point"));
            transporter.setText(obj.getString("t_name"));


        } catch (JSONException j) {
            j.toString();
        }
        return view;
    }


}
