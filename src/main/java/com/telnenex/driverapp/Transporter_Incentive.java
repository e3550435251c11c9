package com.telnenex.driverapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * result must be set before the view is created and hold a JSON array of objects with rank, name
 * and points. Each becomes a row: the rank as title, the points as desc, the name as address.
 */
public class Transporter_Incentive extends Fragment {
    public static String result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transporter_incentive, container, false);
        List<RowItem> rows = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                rows.add(new RowItem(obj.getString("rank"), obj.getString("points"), obj.getString("name")));
            }
        } catch (JSONException j) {
            // bad JSON shows no rows
            rows.clear();
        }
        ListView list = view.findViewById(R.id.transporter_list);
        list.setAdapter(new CustomListViewAdapter(getActivity(), R.layout.transporter_incentive_list, rows));
        return view;
    }
}
