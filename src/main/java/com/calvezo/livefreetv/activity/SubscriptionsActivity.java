package com.calvezo.livefreetv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calvezo.livefreetv.R;

/**
 * Stand-in for the billing service: it always answers that the user has no subscription.
 */
public class SubscriptionsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.subscriptions_none);
        setContentView(text);
    }
}
