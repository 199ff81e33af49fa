package com.calvezo.livefreetv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calvezo.livefreetv.api.model.Channel;

/**
 * The channel list, by title, with the playing channel marked.
 */
public class ChannelsAdapter extends ArrayAdapter<Channel> {
    private int mSelection = -1;

    public ChannelsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_activated_1);
    }

    public void setSelection(int position) {
        mSelection = position;
        notifyDataSetChanged();
    }

    public void resetSelection() {
        setSelection(-1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setActivated(position == mSelection);
        return view;
    }
}
