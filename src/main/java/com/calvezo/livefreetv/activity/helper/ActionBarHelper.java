package com.calvezo.livefreetv.activity.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.activity.MainActivity;

/**
 * The action bar's items: the search action, which filters the channel list, and the seek action.
 */
public class ActionBarHelper {
    private final MainActivity mActivity;

    public ActionBarHelper(MainActivity activity) {
        mActivity = activity;
    }

    public void hideAction(MenuItem action) {
        if (action != null)
            action.setVisible(false);
    }

    public void showAction(MenuItem action) {
        if (action != null)
            action.setVisible(true);
    }

    /**
     * Asks for an offset in seconds and plays the channel from there.
     */
    public void showSeekDialog(final VideoHelper videoHelper) {
        final EditText input = new EditText(mActivity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.seek_title)
                .setView(input)
                .setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String offset = input.getText().toString();
                        if (offset.length() > 0)
                            videoHelper.playChannelOffset(Long.parseLong(offset));
                    }
                })
                .setNegativeButton(R.string.buttons_cancel, null).show();
    }

    public class SearchAction implements SearchView.OnQueryTextListener {
        private final SearchView mView;

        public SearchAction() {
            mView = new SearchView(mActivity);
            mView.setOnQueryTextListener(this);
        }

        public View getView() {
            return mView;
        }

        public void hideKeyboard() {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
            mView.clearFocus();
        }

        @Override
        public boolean onQueryTextChange(String text) {
            mActivity.getChannelHelper().getAdapter().getFilter().filter(text);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String text) {
            hideKeyboard();
            return true;
        }
    }
}
