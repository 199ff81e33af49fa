package com.calvezo.livefreetv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.api.API;

/**
 * Stand-in for the sign-in service: one button signs in on this device and returns the extras it
 * was started with (needFreeSD, needSubscription) as its result.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText(R.string.login_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                API.getInstance().getSetting().setLoggedIn(true);
                setResult(RESULT_OK, new Intent().putExtras(getIntent()));
                finish();
            }
        });
        setContentView(button);
    }
}
