/*
 * Robolectric tests of the host shell around the plug-in. They cover launching through
 * LauncherActivity into CoreActivity, passing lifecycle and input calls on to the plug-in screen,
 * recovery when CoreActivity opens in a process that has not loaded the plug-in, the transition
 * codes of both core activities, and copying an asset folder. Calls to the plug-in are observed
 * through the log lines MainScreen writes under its TAG, which ShadowLog collects. launch is
 * public so other test classes can start from the same state.
 */
package com.news.hotheadlines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.news.hotheadlines.framwork.CoreActivity;
import com.news.hotheadlines.framwork.TranslucentCoreActivity;
import com.news.hotheadlines.framwork.util.FileUtils;
import com.news.plugin.MainScreen;
import com.qtoutiao.newsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Starts the app from its launcher and answers the controller of the screen it opens. */
    public static ActivityController<CoreActivity> launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher must finish after it starts CoreActivity, so back does not return to it.
        assertTrue(launcher.isFinishing());
        // setup takes the recorded intent through create, start and resume.
        return Robolectric.buildActivity(CoreActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    private static List<String> pluginCalls() {
        List<String> calls = new ArrayList<>();
        // Each message under MainScreen.TAG counts as one call, in the order it was logged, so the
        // list can be compared with an expected call sequence.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainScreen.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void launcherOpensThePluginScreenInCoreActivity() {
        CoreActivity core = launch().get();
        assertEquals(MainScreen.class.getName(), core.getIntent().getStringExtra("activityName"));
        ViewGroup content = core.findViewById(android.R.id.content);
        assertEquals("Plug-in main screen (stand-in)", ((TextView) content.getChildAt(0)).getText().toString());
        // load sets the state to 0, so any value other than -1 shows that this process has loaded
        // the plug-in.
        assertTrue(AppLoader.getInstance().getRecycleState() != -1);
    }

    @Test
    public void hostCallsReachThePluginScreen() {
        ActivityController<CoreActivity> controller = launch();
        CoreActivity core = controller.get();
        // The restart should give the plug-in onRestart, onStart and onResume again after onPause
        // and onStop.
        controller.pause().stop().restart().resume();
        core.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // KEYCODE_MENU is 82, ACTION_DOWN is 0 and landscape is orientation 2. That is why the
        // expected log reads "dispatchTouchEvent 0", "onKeyDown 82" and "onConfigurationChanged
        // 2".
        core.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Configuration landscape = new Configuration(core.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The expected list has only onConfigurationChanged here, with no destroy and create, so
        // the change goes to the screen that is already running.
        controller.configurationChange(landscape);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "dispatchTouchEvent 0", "onKeyDown 82", "onConfigurationChanged 2", "onPause", "onStop",
                "onDestroy"), pluginCalls());
    }

    @Test
    public void screenOpenedInAFreshProcessRestartsTheApp() throws Exception {
        // Clearing the singleton by reflection gives the next getInstance a fresh loader with
        // state -1, as in a newly started process.
        Field instance = AppLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoreActivity.class)
                .putExtra("activityName", MainScreen.class.getName());
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, intent).setup().get();
        // With no plug-in loaded, CoreActivity finishes at once, calls nothing on the plug-in
        // screen, and starts LauncherActivity instead.
        assertTrue(core.isFinishing());
        assertTrue(pluginCalls().isEmpty());
        Intent restart = shadowOf(core).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());

        // Going through the launcher again loads the plug-in, after which the same screen gets its
        // first three lifecycle calls.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, restart).setup().get();
        Robolectric.buildActivity(CoreActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), pluginCalls());
    }

    /**
     * Applies the two codes through overridePendingTransition and returns the resource ids the
     * shadow recorded, which are what the activity mapped the codes to.
     */
    private static int[] transition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
        return new int[]{shadowOf(activity).getPendingTransitionEnterAnimationResourceId(),
                shadowOf(activity).getPendingTransitionExitAnimationResourceId()};
    }

    @Test
    public void transitionCodesPickTheAnimations() {
        Activity core = Robolectric.buildActivity(CoreActivity.class).get();
        // Codes 1, 2 and 3 choose the push-right, push-left and fade pairs. A real animation
        // resource id passes through CoreActivity unchanged.
        assertArrayEquals(new int[]{R.anim.push_right_in, R.anim.push_left_out}, transition(core, 1, 0));
        assertArrayEquals(new int[]{R.anim.push_left_in, R.anim.push_right_out}, transition(core, 2, 0));
        assertArrayEquals(new int[]{android.R.anim.fade_in, android.R.anim.fade_out}, transition(core, 3, 0));
        assertArrayEquals(new int[]{R.anim.push_left_in, 0}, transition(core, R.anim.push_left_in, 0));

        Activity translucent = Robolectric.buildActivity(TranslucentCoreActivity.class).get();
        assertArrayEquals(new int[]{R.anim.push_right_in, R.anim.push_left_out}, transition(translucent, 1, 0));
        assertArrayEquals(new int[]{R.anim.push_left_in, R.anim.push_right_out}, transition(translucent, 2, 0));
        // Unlike CoreActivity, TranslucentCoreActivity replaces a real animation resource id with
        // the fade pair.
        assertArrayEquals(new int[]{android.R.anim.fade_in, android.R.anim.fade_out}, transition(translucent, R.anim.push_left_in, 0));
    }

    @Test
    public void copyAssetsCopiesAFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getFilesDir(), "copy");
        // The source is an asset folder, so copyAssets must rebuild it as a directory whose files
        // have the same names and bytes.
        FileUtils.copyAssets(context, "plugin-data", target.getPath());
        assertEquals("first\n", new String(Files.readAllBytes(new File(target, "one.txt").toPath()), "UTF-8"));
        assertEquals("second\n", new String(Files.readAllBytes(new File(target, "two.txt").toPath()), "UTF-8"));
    }
}
