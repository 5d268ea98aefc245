/*
 * Lists the entries of a key-to-label lookup map and narrows them as the user types. The
 * constructor keeps the full map and its keys, plus working copies filterMap and filterKeys;
 * getCount, getItem and getView read only the working copies. The filter builds a map of matches
 * in performFiltering, and publishResults swaps it in as filterMap, rebuilds filterKeys from it
 * and refreshes the list. Row order follows HashMap key order, not label order.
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

public class OccupationAdapter extends BaseAdapter implements Filterable {
	HashMap<String, String> map;
	ArrayList<String> keys;
	LayoutInflater inflater;
	Activity activity;
	boolean isTypeRole;
	HashMap<String, String> filterMap;
	ArrayList<String> filterKeys;
	
	public OccupationAdapter(Activity activity, HashMap<String, String> lookupMap){
		
		map = lookupMap;
		// A copy, so replacing filterMap later never changes the caller's map.
		filterMap = new HashMap<String, String>(map);
		keys = new ArrayList<String>(map.keySet());
		filterKeys = new ArrayList<String>(keys);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// The count comes from filterMap, which publishResults keeps in step with filterKeys.
		return filterMap.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the label; the key is reached through filterKeys at the same position.
		return filterMap.get(filterKeys.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cView, ViewGroup parent) {
		if(cView==null){				
			cView = inflater.inflate(R.layout.country_list_item_layout, null);
		}
		try{
			TextView eduName = (TextView)cView.findViewById(R.id.country_list_item_tv);
			eduName.setText(filterMap.get(filterKeys.get(position)));
			// The key goes in the tag so a click handler can recover it from the row's TextView.
			eduName.setTag(filterKeys.get(position));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return cView;
	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				filterMap = (HashMap<String, String>) results.values; 
				filterKeys.clear();
				filterKeys.addAll(filterMap.keySet());
				
				notifyDataSetChanged();
				
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				
				if(constraint == null || constraint.length() == 0) {

					// An empty constraint publishes the full map itself, so after the text is
					// cleared filterMap and map are the same object.
					results.values = map;
					results.count = map.size();
					filterKeys.clear();
					filterKeys.addAll(keys);
					
				}
				else {

					// Its size is the count reported. filterKeys is only rebuilt in publishResults.
					HashMap<String, String> filteredMap = new HashMap<String, String>();

					// keep entries whose value starts with the typed text, ignoring case
					for (Map.Entry<String, String> entry : map.entrySet()) {
						
						// Example: with constraint "te", the label "Teacher" matches and "Artist"
						// does not; a match in the middle of a label does not count.
						if(entry.getValue().toLowerCase().startsWith(constraint.toString().toLowerCase())){
							filteredMap.put(entry.getKey(), entry.getValue());
						}
						
					}

					results.values = filteredMap;
					results.count = filteredMap.size();

				}

				return results;

			}
		};

		return filter;
	
	}

}
