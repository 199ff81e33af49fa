/*
 * Runs one API call off the main thread and hands it back on the main thread. A Command wraps the
 * call and a Task, an AsyncTask, runs it. setupTask links the task to this manager, shows a
 * progress dialog when the task has a message, then executes it. Whether the task finishes or is
 * cancelled, onTaskFinished closes that dialog and passes the task to the listener. The manager
 * holds one dialog reference, which the latest task with a message sets.
 */
package com.calvezo.livefreetv.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.api.model.RecordingRequest;
import com.calvezo.livefreetv.api.util.Log;

/**
 * Runs API commands in the background. A task with a message shows a progress dialog whose Cancel
 * button cancels it; every task, cancelled or not, is handed back to the listener.
 */
public class AsyncTaskManager {

    public interface OnTaskCompleteListener {
        void onTaskComplete(Task task);
    }

    private final Context mContext;
    private final OnTaskCompleteListener mListener;
    private ProgressDialog mProgressDialog;
    /**
     * Defaults to true, so the back key cancels a dialog until setCancelable(false) is called.
     */
    private boolean mCancelable = true;

    public AsyncTaskManager(Context context, OnTaskCompleteListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Whether the back key may cancel the progress dialog.
     */
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        // Also updates a dialog already on screen, not only the ones created later.
        if (mProgressDialog != null)
            mProgressDialog.setCancelable(cancelable);
    }

    public void setupTask(final Task task) {
        // Must be set before execute, because onPostExecute and onCancelled both call back through
        // this reference.
        task.mManager = this;
        // A task without a message runs with no dialog at all.
        if (task.mMessage != null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(task.mMessage);
            mProgressDialog.setCancelable(mCancelable);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.buttons_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel(true) interrupts the background thread if it is running, and
                            // AsyncTask then calls onCancelled instead of onPostExecute.
                            task.cancel(true);
                        }
                    });
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Back or an outside touch, when allowed, cancels the task just like the
                    // Cancel button does.
                    task.cancel(true);
                }
            });
            mProgressDialog.show();
        }
        // AsyncTask requires execute on the main thread and allows only one run per Task, so each
        // call needs a new Task.
        task.execute();
    }

    private void onTaskFinished(Task task) {
        // The message check keeps a silent task from dismissing a dialog that another task opened.
        if (task.mMessage != null && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // The listener receives the task itself, not the result passed to onPostExecute.
        mListener.onTaskComplete(task);
    }

    public static class Task extends AsyncTask<Void, Void, Object> {
        private final Command mCommand;
        private String mMessage;
        private AsyncTaskManager mManager;

        public Task(Command command) {
            mCommand = command;
        }

        public Command getCommand() {
            return mCommand;
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Any exception is logged with the command's class name and becomes a null result, so
            // a failure reaches the caller only as null.
            try {
                return mCommand.execute();
            } catch (Exception e) {
                Log.d(mCommand.getClass().getSimpleName() + ": " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            mManager.onTaskFinished(this);
        }

        @Override
        protected void onCancelled(Object result) {
            // A cancelled task reaches the same path as a finished one.
            mManager.onTaskFinished(this);
        }
    }

    /**
     * A call to the API server; its result is the task's result.
     */
    public static abstract class Command {
        /**
         * Called from doInBackground, off the main thread. Whatever it returns is the task's
         * result, and any exception becomes null.
         */
        public abstract Object execute() throws Exception;

        /**
         * The channel list, after the ads configuration.
         */
        public static class ChannelsCommand extends Command {
            @Override
            public Object execute() throws Exception {
                // If loading the configuration throws, getChannels is never called and the result
                // is null.
                API.getInstance().loadConfiguration();
                return API.getInstance().getChannels();
            }
        }

        public static class ChannelInfoCommand extends Command {
            private final int mChannelId;
            private final String mQuality;
            /**
             * true for the debug long press, which copies the stream URL instead of playing it.
             */
            public boolean isDebug;

            public ChannelInfoCommand(int channelId, String quality) {
                mChannelId = channelId;
                mQuality = quality;
            }

            @Override
            public Object execute() throws Exception {
                return API.getInstance().getChannelInfo(mChannelId, mQuality);
            }
        }

        public static class BrokenChannelCommand extends Command {
            private final int mChannelId;
            private final String mUrl;
            private final String mQuality;

            public BrokenChannelCommand(int channelId, String url, String quality) {
                mChannelId = channelId;
                mUrl = url;
                mQuality = quality;
            }

            @Override
            public Object execute() throws Exception {
                return API.getInstance().reportBrokenChannel(mChannelId, mUrl, mQuality);
            }
        }

        public static class RecordRequestCommand extends Command {
            private final RecordingRequest mRecording;

            public RecordRequestCommand(RecordingRequest recording) {
                mRecording = recording;
            }

            @Override
            public Object execute() throws Exception {
                return API.getInstance().sendRecordingRequest(mRecording);
            }
        }
    }
}
