/*
 * Generic list adapter that inflates one row layout and hands binding to view holders built by an
 * IViewHolder factory. A holder is made once per inflated row and kept in the view's tag, so
 * recycled rows reuse it and only update runs with the item and position. Item ids are the
 * positions themselves.
 */
package com.braririx.ui.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleListAdapter<T> extends BaseAdapter
{
	protected Context context;

	private List<T> items;
	
	private int viewResourceId;
	
	private IViewHolder<T> viewHolderFactory;
	
	public SimpleListAdapter(Context aContext, int aListItemLayoutId, IViewHolder<T> aViewHolderFactory)
	{
		this.context = aContext;
		this.viewResourceId = aListItemLayoutId;
		this.viewHolderFactory = aViewHolderFactory;
		
		this.items = new ArrayList<T>();
	}

	// Add an item to the list
	public void addItem(T item)
	{
		items.add(item);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	/**
	 * Returns the live list; changes made through it need notifyDataSetChanged to show.
	 */
	public List<T> getItems()
	{
		return items;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		T item = items.get(position);
		
		IViewHolder<T> viewHolder;
		
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			
			convertView = inflater.inflate(viewResourceId, parent, false);
			
			// The holder is stored as the row's tag so later recycles of this view skip the lookup
			// work.
			viewHolder = viewHolderFactory.createForView(convertView);

			convertView.setTag(viewHolder);
		}
		else
		{
			// The cast holds because each recycled row was inflated here and tagged with a holder.
			viewHolder = (IViewHolder<T>)convertView.getTag();
		}
		
		viewHolder.update(item, position);
		
		return convertView;
	}
	
	/**
	 * Null empties the current list in place, which also empties a list a caller passed in
	 * earlier; otherwise the caller's list is adopted without copying.
	 */
	public void setItems(List<T> items)
	{
		if(items == null)
		{
			this.items.clear();
		}
		else
		{
			this.items = items;
		}
		
		notifyDataSetChanged();
	}
}
