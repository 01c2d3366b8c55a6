/*
 * Hosts the toolbar whose back and loading labels switch as the web page reports changes, and
 * makes the user press the back key twice to leave. The page content calls onPageChanged through
 * the WebViewListener interface, which records the current WebView and shows exactly one of the
 * back or loading labels. The static exitPressed flag holds the two-press exit state between key
 * events. Resume and pause are forwarded to StatsAgent.
 */
package com.zenneza.zenneza;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.StatsAgent;

public class MainActivity extends AppCompatActivity implements WebViewListener {

    private TextView loadingView;
    private TextView backView;
    private TextView shareView;
    WebView webView;

    /**
     * Shows back when the page has history and loading otherwise, so exactly one of the two labels
     * is visible. INVISIBLE rather than GONE keeps the toolbar layout from shifting.
     */
    @Override
    public final void onPageChanged(WebView webView, boolean canGoBack) {
        this.webView = webView;
        if (canGoBack) {
            backView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        } else {
            backView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        loadingView = (TextView) findViewById(R.id.loading);
        loadingView.setText(R.string.loading);
        backView = (TextView) findViewById(R.id.back);
        // Both click listeners get the activity itself, so they can reach the webView field stored
        // by onPageChanged.
        backView.setOnClickListener(new GoBackClickListener(this));
        shareView = (TextView) findViewById(R.id.share);
        shareView.setOnClickListener(new ReloadClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First back press sets the flag, shows a toast, posts ResetFlagTask with a 2000 ms delay
        // and consumes the event. A back press while the flag is still true finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPressed) {
                exitPressed = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new ResetFlagTask(this), 2000);
                return true;
            } else {
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Static, so one flag is shared by every instance of this activity for the life of the
     * process.
     */
    static Boolean exitPressed = false;

    /**********菜单栏***********/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}
