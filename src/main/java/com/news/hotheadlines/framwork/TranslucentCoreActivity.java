/*
 * Hosts a reflectively created activity implementation the same way CoreActivity does. It reads
 * the "activityName" extra, builds the delegate with this activity as the constructor argument,
 * and forwards each lifecycle, key, touch and configuration callback by method name, logging
 * instead of propagating any Throwable. It differs in two ways: it logs the action code of every
 * touch event it dispatches, and its transition mapping falls back to a fade instead of passing
 * values through. Its log messages still use the CoreActivity prefix.
 */
package com.news.hotheadlines.framwork;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.news.hotheadlines.AppLoader;
import com.qtoutiao.newsapp.R;
import com.umeng.analytics.MobclickAgent;

public class TranslucentCoreActivity extends Activity {
    /**
     * Holds the delegate's class name from the launching intent. It remains null after a restart
     * bail-out or a missing extra, which makes every forwarding method below act as a plain
     * Activity.
     */
    private String activityName;
    // Activity implementation that lifecycle calls are forwarded to by reflection
    private Object delegate;

    /**
     * Logs every touch event, including each move, before the delegate sees it. Only a Boolean
     * true from the delegate returns early; false, null, an empty name or an exception continue to
     * super.dispatchTouchEvent.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> dispatchTouchEvent : " + ev.getAction());
            if (!TextUtils.isEmpty(this.activityName)) {
                Object invokeMethod = AppLoader.invokeMethod(this.delegate, "dispatchTouchEvent", new Class[]{MotionEvent.class}, new Object[]{ev});
                if (invokeMethod != null && (Boolean) invokeMethod) {
                    return true;
                }
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> dispatchTouchEvent error", e);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onConfigurationChanged");
            if (!TextUtils.isEmpty(this.activityName)) {
                // Runs after super.onConfigurationChanged, so the host's configuration is already
                // updated when the delegate is called.
                AppLoader.invokeMethod(this.delegate, "onConfigurationChanged", new Class[]{Configuration.class}, new Object[]{newConfig});
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onConfigurationChanged error", e);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppLoader reports a recycle state of -1 the app is restarted and onCreate returns
        // immediately. No delegate is created and activityName stays null for this instance.
        if (AppLoader.getInstance().getRecycleState() == -1) {
            AppLoader.logInfo("app 被系统回收，重新启动");
            AppLoader.restartApp(this);
            return;
        }
        // Initialises the shared WeChat API once per process. WeChatManager.login and share use it
        // without a null check.
        WeChatManager.getInstance().initApi(getApplicationContext());
        try {
            this.activityName = getIntent().getStringExtra("activityName");
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onCreate");
            if (!TextUtils.isEmpty(this.activityName)) {
                // The delegate's constructor must accept one Activity parameter and is given this
                // host. The saved-state bundle is forwarded unchanged to its onCreate.
                this.delegate = AppLoader.createInstance(this.activityName, new Class[]{Activity.class}, new Object[]{this});
                AppLoader.invokeMethod(this.delegate, "onCreate", new Class[]{Bundle.class}, new Object[]{savedInstanceState});
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onCreate error", e);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onDestroy");
            if (!TextUtils.isEmpty(this.activityName)) {
                AppLoader.invokeMethod(this.delegate, "onDestroy", new Class[0], new Object[0]);
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onDestroy error", e);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onKeyDown");
            if (!TextUtils.isEmpty(this.activityName)) {
                // The argument types must match the delegate's method exactly, with a primitive
                // int first. A returned Boolean true means the key was handled; any other outcome
                // runs super.onKeyDown.
                Object invokeMethod = AppLoader.invokeMethod(this.delegate, "onKeyDown", new Class[]{int.class, KeyEvent.class}, new Object[]{keyCode, event});
                if (invokeMethod != null && (Boolean) invokeMethod) {
                    return true;
                }
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onKeyDown error", e);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
        try {
            // Because the analytics call shares the try block, an exception there also skips
            // forwarding onPause to the delegate.
            MobclickAgent.onPause(this);
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onPause");
            if (!TextUtils.isEmpty(this.activityName)) {
                AppLoader.invokeMethod(this.delegate, "onPause", new Class[0], new Object[0]);
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onPause error", e);
        }
    }

    protected void onRestart() {
        super.onRestart();
        try {
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onRestart");
            if (!TextUtils.isEmpty(this.activityName)) {
                AppLoader.invokeMethod(this.delegate, "onRestart", new Class[0], new Object[0]);
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onRestart error", e);
        }
    }

    protected void onResume() {
        super.onResume();
        try {
            // Analytics resume reporting comes before the delegate call; if it throws, the
            // delegate's onResume is not reached.
            MobclickAgent.onResume(this);
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onResume");
            if (!TextUtils.isEmpty(this.activityName)) {
                AppLoader.invokeMethod(this.delegate, "onResume", new Class[0], new Object[0]);
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onResume error", e);
        }
    }

    protected void onStart() {
        super.onStart();
        try {
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onStart");
            if (!TextUtils.isEmpty(this.activityName)) {
                AppLoader.invokeMethod(this.delegate, "onStart", new Class[0], new Object[0]);
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onStart error", e);
        }
    }

    protected void onStop() {
        super.onStop();
        try {
            AppLoader.logInfo("CoreActivity :: " + this.activityName + " -> onStop");
            if (!TextUtils.isEmpty(this.activityName)) {
                AppLoader.invokeMethod(this.delegate, "onStop", new Class[0], new Object[0]);
            }
        } catch (Throwable e) {
            AppLoader.logException("CoreActivity :: " + this.activityName + " -> onStop error", e);
        }
    }

    // Codes 1 and 2 select slide animations; anything else fades
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Only codes 1 and 2 pick slide pairs, and exitAnim is ignored in every case. For example,
        // (0, 0), which elsewhere can mean no animation, still produces fade_in and fade_out here,
        // as does any real resource id.
        if (enterAnim == 1) {
            enterAnim = R.anim.push_right_in;
            exitAnim = R.anim.push_left_out;
        } else if (enterAnim == 2) {
            enterAnim = R.anim.push_left_in;
            exitAnim = R.anim.push_right_out;
        } else {
            enterAnim = android.R.anim.fade_in;
            exitAnim = android.R.anim.fade_out;
        }
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
