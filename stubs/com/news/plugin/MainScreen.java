/*
 * Stand-in for the plug-in's main screen. The real plug-in is built elsewhere and can't be had here;
 * AppLoader's class loader finds this class through its parent. It has only the members that
 * CoreActivity calls: it puts a plain view on the host activity and logs each call it gets.
 */
package com.news.plugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

public class MainScreen {
    public static final String TAG = "PluginStandIn";
    private final Activity host;

    public MainScreen(Activity host) {
        this.host = host;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        TextView view = new TextView(host);
        view.setText("Plug-in main screen (stand-in)");
        host.setContentView(view);
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown " + keyCode);
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i(TAG, "dispatchTouchEvent " + ev.getAction());
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged " + newConfig.orientation);
    }
}
