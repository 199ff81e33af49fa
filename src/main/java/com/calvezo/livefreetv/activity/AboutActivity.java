package com.calvezo.livefreetv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calvezo.livefreetv.CalveZoTV;
import com.calvezo.livefreetv.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, CalveZoTV.getVersion()));
        setContentView(text);
    }
}
