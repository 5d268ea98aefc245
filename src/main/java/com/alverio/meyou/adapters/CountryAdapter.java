/*
 * Lists the values of a string map, ordered by key, and filters them by a typed prefix. The
 * constructor copies the map into a TreeMap and keeps both the full map and keys and a filtered
 * map and keys; rows read the filtered pair. The filter keeps entries whose value starts with the
 * typed text, ignoring case, and publishResults swaps in the new map, rebuilds the key list from
 * it and refreshes the list. Each row's text view is tagged with its key.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alverio.meyou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CountryAdapter extends BaseAdapter implements Filterable
{
	boolean isTypeRole ;

	Map<String, String> map ;
	Map<String, String> filterMap ;

	ArrayList<String> keys ;
	ArrayList<String> filterKeys ;

	LayoutInflater inflater;
	Activity activity ;

	public CountryAdapter(Activity activity,HashMap<String, String> map) 
	{
		// Copied into TreeMaps, so rows are ordered by key, not by the displayed value.
		this.map = new TreeMap<String, String>(map);
		this.filterMap = new TreeMap<String, String>(this.map);
		this.keys = new ArrayList<String>(this.map.keySet());
		// filterKeys must follow filterMap's order, since a position picks a key from filterKeys
		// and that key is then looked up in filterMap.
		this.filterKeys = new ArrayList<String>(keys);
		
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity ;
	}

	@Override
	public int getCount()
	{
		return filterMap.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the displayed value, not the key; the key is only available through the row's
		// tag.
		return filterMap.get(filterKeys.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.country_list_item_layout, null);
		}

		try 
		{
			TextView tv = (TextView)convertView.findViewById(R.id.country_list_item_tv);
			tv.setText(filterMap.get(filterKeys.get(position)));
			tv.setTag(filterKeys.get(position));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return convertView;
	}

	@Override
	public Filter getFilter() 
	{
		Filter filter = new Filter() 
		{
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
            	// The cast holds because both branches of performFiltering produce a TreeMap.
            	filterMap = (TreeMap<String, String>)results.values;
            	filterKeys.clear();
            	filterKeys.addAll(filterMap.keySet());
            	
            	notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
            	FilterResults results = new FilterResults();

            	// A null or empty constraint restores the full map and the full key list.
            	if(constraint == null || constraint.length() == 0)
            	{
            		results.values = CountryAdapter.this.map ;
            		results.count = CountryAdapter.this.map.size();

            		filterKeys.clear();
            		filterKeys.addAll(keys);
            	}
            	else
            	{
            		Map<String, String> filteredMap = new TreeMap<String, String>();
            		for (Map.Entry<String, String> entry : map.entrySet())
            		{
            			// Prefix match on the value, ignoring case: "ger" keeps "Germany" but not
            			// "Algeria".
            			if (entry.getValue().toLowerCase().startsWith(constraint.toString().toLowerCase())) 
				        {
            				filteredMap.put(entry.getKey(), entry.getValue());
            			}
            		}

            		results.values = filteredMap ;
            		results.count = filteredMap.size();
            	}
            	return results;
            }
        };

        return filter;
	}

}
