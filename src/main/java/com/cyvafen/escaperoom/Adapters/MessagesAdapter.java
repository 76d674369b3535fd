package com.cyvafen.escaperoom.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows the block views in the order they were added.
 */
public class MessagesAdapter extends BaseAdapter {
	private ArrayList<View> items = new ArrayList<View>();
	
	/**
	 * Does not call notifyDataSetChanged, unlike clear and removeLast, so a new row shows only
	 * once something notifies the adapter.
	 */
	public void addItem(View view) {
		items.add(view);
	}
	
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}
	
	public void removeLast() {
		// An empty list is left as is, with no notification.
		if (items.size() > 0) {
			items.remove(items.size()-1);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions. Only the last row is ever removed, so the ids of the remaining rows
		// stay the same.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Each block keeps its own view, so the list must not recycle it for another row.
		return IGNORE_ITEM_VIEW_TYPE;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position);
	}
}
