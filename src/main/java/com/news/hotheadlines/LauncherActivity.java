/*
 * Start screen. It loads the plug-in each time it is created, then opens CoreActivity with the
 * plug-in's main activity name, taken from a string resource, in the "activityName" extra. It
 * finishes itself so it does not stay on the back stack.
 */
package com.news.hotheadlines;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.news.hotheadlines.framwork.CoreActivity;
import com.qtoutiao.newsapp.R;

/**
 * 启动页：加载插件，打开插件的主界面
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoader.getInstance().load(this);
        Intent intent = new Intent(this, CoreActivity.class);
        intent.putExtra("activityName", getString(R.string.plugin_main_activity));
        startActivity(intent);
        finish();
    }
}
