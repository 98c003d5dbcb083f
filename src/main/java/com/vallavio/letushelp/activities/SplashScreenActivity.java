/*
 * Shows the splash layout, then on a background thread waits about three and a half seconds before
 * opening the home screen and closing this activity.
 */
package com.vallavio.letushelp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vallavio.letushelp.R;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The wait runs off the main thread so that the sleep loop does not block drawing of the
        // splash layout.
        Thread background = new Thread(new Runnable() {

            @Override
            public void run() {
                doWork();
                startApp();
                finish();
            }
        });

        background.start();
    }

    // Keeps the splash screen visible for a short while
    private void doWork() {
        // Steps 0, 3, …, 99 give 34 sleeps of 100 ms, about 3.4 seconds in all.
        for (int progress = 0; progress < 100; progress += 3) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startApp() {
        Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
        startActivity(intent);
    }
}
