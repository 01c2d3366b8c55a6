/*
 * Launch screen that waits two seconds and then replaces itself with MainActivity.
 */
package com.zenneza.zenneza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The posted runnable fires on the main looper after 2000 ms.
        new Handler().postDelayed(new SplashJumpRunnable(this), 2000);
    }

    final void jumpMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing drops the splash from the back stack, so back cannot return to it.
        finish();
    }
}
