package com.calvezo.livefreetv.activity.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.activity.MainActivity;
import com.calvezo.livefreetv.adapter.ChannelsAdapter;
import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.api.model.Channel;
import com.calvezo.livefreetv.util.AsyncTaskManager.Command.ChannelInfoCommand;
import com.calvezo.livefreetv.util.AsyncTaskManager.Task;

import java.util.List;

/**
 * The main screen's channel list: a tap plays the channel; in debug builds a long press copies its
 * stream URL.
 */
public class ChannelHelper {
    private final MainActivity mActivity;
    private final ChannelsAdapter mAdapter;

    public ChannelHelper(MainActivity activity) {
        mActivity = activity;
        mAdapter = new ChannelsAdapter(activity);
        ListView list = (ListView) activity.findViewById(R.id.channels_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelection(position);
                mActivity.playChannel(mAdapter.getItem(position).getId());
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!API.isAndroidDebug)
                    return false;
                String quality = API.getInstance().getSetting().isCurrentQualityLow() ? "low" : "high";
                ChannelInfoCommand command = new ChannelInfoCommand(mAdapter.getItem(position).getId(), quality);
                command.isDebug = true;
                mActivity.getAsyncTaskManager().setupTask(new Task(command));
                return true;
            }
        });
    }

    public void setChannels(List<Channel> channels) {
        mAdapter.clear();
        mAdapter.addAll(channels);
    }

    public ChannelsAdapter getAdapter() {
        return mAdapter;
    }

    public void showExitDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.buttons_no, null).show();
    }
}
