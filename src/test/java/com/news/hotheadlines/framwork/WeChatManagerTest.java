/*
 * Tests that WeChatManager answers the plug-in with a broadcast even when it cannot do the work,
 * here with the app it relies on not installed. setUp launches the app so CoreActivity has set up
 * the API, then registers a receiver for the answer action. answer runs the main looper so the
 * queued broadcast is delivered, and expects exactly one. The extras show the kind of answer:
 * login is true for a login answer, status is false for a failure, and shareType echoes the
 * request's type.
 */
package com.news.hotheadlines.framwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.news.hotheadlines.AppTest;
import com.news.hotheadlines.framwork.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatManagerTest {
    /**
     * The receiver fills this on the main thread. JUnit creates a new test instance for each test,
     * so every test starts with an empty list.
     */
    private final List<Intent> answers = new ArrayList<>();
    private Context plugin;

    @Before
    public void setUp() {
        // The plug-in's screen runs in CoreActivity, which sets up the API
        plugin = AppTest.launch().get();
        // The receiver is not exported, so it receives only broadcasts sent from inside the app.
        plugin.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("com.news.hotheadlines.WXintent"), Context.RECEIVER_NOT_EXPORTED);
    }

    private Intent answer() {
        // Broadcasts are delivered through the main looper, so nothing arrives until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void loginWithoutWeChatAnswersLoginFailed() {
        WeChatManager.getInstance().login(plugin, new Intent());
        Intent answer = answer();
        assertTrue(answer.getBooleanExtra("login", false));
        assertFalse(answer.getBooleanExtra("status", true));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithoutWeChatAnswersShareFailed() {
        Intent share = new Intent().putExtra("type", 2).putExtra("shareType", 1).putExtra("url", "http://127.0.0.1/page")
                .putExtra("title", "title").putExtra("des", "text")
                .putExtra("bitmap", FileUtils.bitmapToBytes(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        WeChatManager.getInstance().share(plugin, share);
        Intent answer = answer();
        assertFalse(answer.getBooleanExtra("login", true));
        assertFalse(answer.getBooleanExtra("status", true));
        // The answer's shareType carries the request's "type" (2), not its "shareType" (1).
        assertEquals(2, answer.getIntExtra("shareType", 0));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOfAnUnknownTypeAnswersAtOnce() {
        Intent share = new Intent().putExtra("type", 5).putExtra("shareType", 2).putExtra("title", "text")
                .putExtra("bitmap", FileUtils.bitmapToBytes(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        WeChatManager.getInstance().share(plugin, share);
        Intent answer = answer();
        assertFalse(answer.getBooleanExtra("status", true));
        // Type 5 has no share path. The failure answer comes at once, carries 5, and shows no
        // toast, unlike the case where the app is missing.
        assertEquals(5, answer.getIntExtra("shareType", 0));
        assertNull(ShadowToast.getLatestToast());
    }
}
