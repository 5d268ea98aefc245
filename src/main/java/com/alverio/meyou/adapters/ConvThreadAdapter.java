/*
 * Backs a ListView of one conversation's messages, where each entry is a map that is either a date
 * header or a message with UserName, Body and time. Messages whose UserName is "Me" fill the
 * right-hand text views, all others the left-hand ones. An entry is drawn only when its "index"
 * field equals its position, and each entry is then marked "isShown" in the shared map.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverio.meyou.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ConvThreadAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	Activity activity ;

	ArrayList<HashMap<String, String>> al ;

	public ConvThreadAdapter(Activity activity,ArrayList<HashMap<String, String>> al) 
	{
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity ;

		this.al = al;

	}

	@Override
	public int getCount() 
	{
		return al.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return al.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new view is inflated on every call and convertView is ignored, so each row starts from
		// the layout's defaults and only the views this entry needs are made visible.
		convertView = inflater.inflate(R.layout.msg_conv_item_layout, null);

		HashMap<String, String> map = al.get(position);
		
		try 
		{
			// An entry whose index differs from its position gives an empty row; a missing or
			// non-numeric index throws, is caught, and leaves the row empty and the entry
			// unmarked.
			if(Integer.parseInt(map.get("index")) == position)
			{
				if(map.containsKey("header"))
				{
					TextView tvDate = (TextView)convertView.findViewById(R.id.conv_item_date_tv);
					tvDate.setText(map.get("header"));
					tvDate.setVisibility(View.VISIBLE);
				}
				else
				{
					// "Me" is matched in any case.
					if(map.get("UserName").equalsIgnoreCase("Me"))
					{
						TextView tvRight = (TextView)convertView.findViewById(R.id.conv_item_right_tv);
						tvRight.setText(map.get("Body"));
						tvRight.setVisibility(View.VISIBLE);

						TextView tvRightTime = (TextView)convertView.findViewById(R.id.conv_item_right_time_tv);
						tvRightTime.setText(map.get("time"));
						tvRightTime.setVisibility(View.VISIBLE);
					}
					else
					{
						TextView tvLeft = (TextView)convertView.findViewById(R.id.conv_item_left_tv);
						tvLeft.setText(map.get("Body"));
						tvLeft.setVisibility(View.VISIBLE);
						
						TextView tvLeftTime = (TextView)convertView.findViewById(R.id.conv_item_left_time_tv);
						tvLeftTime.setText(map.get("time"));
						tvLeftTime.setVisibility(View.VISIBLE);
					}
				}
			}
			// Written into the caller's map, whether or not the index matched.
			map.put("isShown", "t");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		
		return convertView;
	}

}
