/*
 * Shows a List<T> in an ExpandableListView as group rows only. Each row is inflated from a layout,
 * and a holder made by the factory is stored in the view's tag for reuse. getChildrenCount returns
 * 0, so groups have no child rows; if getChildView is called, it binds the group's item through
 * the child holder.
 */
package com.braririx.ui.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSimpleListAdapter<T> extends BaseExpandableListAdapter {
    private Context context;
    private int viewResourceId, childViewResourceId;

    private IViewHolder<T> viewHolderFactory;
    private IViewHolder<T> childViewHolder;
    private List<T> items;

    public ExpandableSimpleListAdapter(Context context, int viewResourceId, int childViewResourceId, IViewHolder<T> viewHolderFactory, IViewHolder<T> childViewHolder) {
        this.context = context;
        this.viewResourceId = viewResourceId;
        this.viewHolderFactory = viewHolderFactory;

        this.childViewResourceId = childViewResourceId;
        this.childViewHolder = childViewHolder;

        items = new ArrayList<T>();
    }

    /**
     * A non-null list is kept by reference, so the caller's later edits show up after the next
     * notifyDataSetChanged; null empties the list currently held, which may be a list an earlier
     * caller supplied.
     */
    public void setItems(List<T> items) {
        if (items == null) {
            this.items.clear();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return Long.valueOf(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Position-based id, e.g. with 5 groups, group 2 and child 1 give 11.
        return Long.valueOf(groupPosition * getGroupCount() + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when items are inserted or removed, so they are not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        T item = items.get(groupPosition);
        IViewHolder vh;
        // A recycled row keeps its holder in the tag, so only new rows are inflated and wrapped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResourceId, parent, false);
            vh = viewHolderFactory.createForView(convertView);
            convertView.setTag(vh);
        } else {
            vh = (IViewHolder) convertView.getTag();
        }
        vh.update(item, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        T item = items.get(groupPosition);
        IViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(childViewResourceId, parent, false);
            vh = childViewHolder.createForView(convertView);
            convertView.setTag(vh);
        } else {
            vh = (IViewHolder) convertView.getTag();
        }
        // Child rows bind the group's item and group position; the child position is not passed
        // on.
        vh.update(item, groupPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
