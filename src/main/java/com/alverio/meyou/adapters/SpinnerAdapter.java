/*
 * Feeds a spinner from a list of KeyValue pairs, showing each value in a row and deriving the item
 * id from the key when the key is numeric. BaseAdapter's dropdown view falls back to getView, so
 * the same row layout serves both the closed spinner and its list.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverio.meyou.R;
import com.alverio.meyou.models.KeyValue;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter{
	
	private Activity mActivity;
	private ArrayList<KeyValue> mKeyValues;
	
	public SpinnerAdapter(Activity activity,ArrayList<KeyValue> arrayList){
		this.mActivity=activity;
		this.mKeyValues=arrayList;
	}
	
	@Override
	public int getCount() {
		return mKeyValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mKeyValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (mKeyValues.isEmpty())
			return position;
		// Example: key "42" gives id 42, and key "A1" fails isDigitsOnly and gives the position. A
		// digit string too long for a long makes parseLong throw, which is printed before the
		// position is returned.
		String key = mKeyValues.get(position).getKey();
		if (TextUtils.isDigitsOnly(key))
			try 
			{
				return Long.parseLong(key);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row, because the adapter view attaches it itself.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.spinner_dropdown_item, parent, false);
		}

		TextView tv=(TextView)convertView.findViewById(R.id.textView1);
		tv.setText(mKeyValues.get(position).getValue());
		return convertView;
	}
}
