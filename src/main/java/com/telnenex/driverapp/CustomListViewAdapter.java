/*
 * Renders ranked rows into the transporter incentive list layout: each RowItem supplies a title, a
 * description and an address, and the title also picks an award icon. Row views are recycled
 * through convertView, with a ViewHolder stored in the view's tag so the child lookups are not
 * repeated.
 */
package com.telnenex.driverapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

	Context context;

	public CustomListViewAdapter(Context context, int resourceId,
			List<RowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/*private view holder class*/
	private class ViewHolder {
		TextView txtaddress;
		TextView txtTitle;
		TextView txtDesc;
		ImageView award;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RowItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a fresh inflation creates a holder; a recycled view returns the holder saved in its
		// tag.
		if (convertView == null) {			
			convertView = mInflater.inflate(R.layout.transporter_incentive_list,
					null);
			holder = new ViewHolder();
			holder.txtaddress = convertView.findViewById(R.id.desc);
			holder.txtTitle = convertView.findViewById(R.id.title);
			holder.txtDesc = convertView.findViewById(R.id.status);
			holder.award= convertView.findViewById(R.id.award);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
			// Despite the indentation, this line and those below run for both new and recycled
			// rows, because the else covers only the tag lookup.
			String status = rowItem.getDesc();
			String pos = rowItem.getTitle();
			// A title of "1", "2" or "3" selects the matching rank icon; any other title, such as
			// "4", gets the no-award image.
			if(pos.equals("1"))
			   holder.award.setImageResource(R.drawable.firstrank);
			else
			 if(pos.equals("2"))
				 holder.award.setImageResource(R.drawable.secondrank);
			     else
			      if(pos.equals("3"))
					  holder.award.setImageResource(R.drawable.thirdrank);
					else
				       holder.award.setImageResource(R.drawable.no_award);
		
		holder.txtTitle.setText(pos);
		holder.txtDesc.setText(status);
		holder.txtaddress.setText(rowItem.getAddress());

		return convertView;
	}
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
