/*
 * Adapts a list of FolderItem to a ListView, each row a two-line platform layout with the bucket
 * name above a pluralised video count. A row view passed back for reuse is filled again rather
 * than inflated anew.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each video bucket as a row with its name and its video count. It keeps the list it is
 * given, so changes to that list show after notifyDataSetChanged.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so the adapter can be attached before any data arrives.
     */
    private List<FolderItem> items = new ArrayList<>();

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FolderItem> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // The row position doubles as its id, so an id stays with a bucket only while the list's
        // order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both text views, so only a missing one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The count serves as both the quantity that picks the plural form and the number
        // formatted into it; for example, 1 picks the singular form and 3 the plural.
        FolderItem item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getBucketName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                context.getResources().getQuantityString(R.plurals.video_count, item.getVideoCount(), item.getVideoCount()));
        return convertView;
    }
}
