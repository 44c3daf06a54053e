/*
 * Runs the launch path once under Robolectric and prints what it sees instead of asserting it. It
 * prints the activity the launcher started and the plug-in screen name, then the text of the first
 * view CoreActivity puts in its content frame.
 */
package com.news.hotheadlines;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.news.hotheadlines.framwork.CoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric, its host, from the launcher, with the stand-in plug-in:
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Sends android Log output to stdout, so loader and plug-in logs appear between the
        // printed lines.
        ShadowLog.stream = System.out;
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Robolectric records startActivity instead of carrying it out, so the next screen has to
        // be built from this recorded intent.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher opened " + next.getComponent().getClassName() + " with " + next.getStringExtra("activityName"));
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, next).setup().get();
        ViewGroup content = core.findViewById(android.R.id.content);
        System.out.println("The screen shows: " + ((TextView) content.getChildAt(0)).getText());
    }
}
