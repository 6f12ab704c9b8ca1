/*
 * Two-button exit prompt: yes closes every screen of the app's task, no starts over from
 * SplashActivity and closes the prompt.
 */
package com.mivotia.powerrangers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivotia.powerrangers.R;

/**
 * Opened by the home screen's back: yes leaves the app, no opens the home screen again.
 */
public class ExitMoreApp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_more_app);

        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity also finishes the screens below this one in the task, so there is
                // nothing left to go back to.
                finishAffinity();
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SplashActivity.class));
                finish();
            }
        });
    }
}
