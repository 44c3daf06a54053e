/*
 * Robolectric tests of IncentiveVideoActivity against a local ad server created by serve, which
 * records each request path. The test registers itself with EventBus to collect the
 * EventCallbackBean events posted during a run, and reads the server's request log to check which
 * reports were sent. Requests and reports run on background threads while the screen's timers run
 * on the main looper, so tests wait with await and awaitRequest and move the looper clock forward
 * with idleFor. The tests cover a full play to the end card and close, retries against a failing
 * server, a media error, a resumed APK download with install, deep links, and a web click.
 */
package com.news.juhe;

import static com.news.juhe.VideoAdStart.await;
import static com.news.juhe.VideoAdStart.awaitRequest;
import static com.news.juhe.VideoAdStart.open;
import static com.news.juhe.VideoAdStart.serve;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.news.juhe.EventCallbackBean.JuheCallbackType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class IncentiveVideoActivityTest {
    /**
     * A CopyOnWriteArrayList, because EventBus delivers on the posting thread, which may be a
     * background thread while the test thread reads the list.
     */
    private final List<EventCallbackBean> events = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInAdServer server;
    private ActivityController<IncentiveVideoActivity> controller;

    @Subscribe
    public void onEvent(EventCallbackBean event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // register needs a @Subscribe method, here onEvent. Unregistering in tearDown stops a
        // finished test from collecting the events of later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Every test sets server, either through play or by calling serve directly, so there is
        // always a server to stop.
        server.stop();
    }

    private boolean posted(JuheCallbackType type) {
        return events.stream().anyMatch(e -> e.getType() == type);
    }

    private long adRequests() {
        // Ad requests go to the root path with a query; report and file requests use other paths.
        return server.requests().stream().filter(r -> r.startsWith("/?")).count();
    }

    /** Opens the screen on an ad of the category and waits until its video plays. */
    private IncentiveVideoActivity play(String category, String clickUrl) throws Exception {
        server = serve(category, clickUrl);
        controller = open("app-1", "ad-1");
        Button countDown = controller.get().findViewById(R.id.video_count_down);
        // The count-down button becomes visible only once the video plays, so this waits for
        // playback, not just for the ad request.
        await(() -> countDown.getVisibility() == View.VISIBLE, Duration.ZERO);
        return controller.get();
    }

    private void clickEndCard(IncentiveVideoActivity activity) {
        WebView endCard = activity.findViewById(R.id.video_webview);
        // Calls the end card's WebViewClient directly, as a click on the landing link would.
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, server.baseUrl() + "/landing");
    }

    @Test
    public void adPlaysThroughToItsEndCardAndReportsEachStage() throws Exception {
        IncentiveVideoActivity activity = play("d", null);
        // START_REQUEST is the first event and is posted before the ad request.
        assertEquals(JuheCallbackType.START_REQUEST, events.get(0).getType());
        String request = server.requests().get(0);
        // Example: opening with "app-1" and "ad-1" gives a query that contains app_id=app-1 and
        // ad_id=ad-1, plus a ua value that begins with Mozilla.
        assertTrue(request, request.startsWith("/?") && request.contains("app_id=app-1") && request.contains("ad_id=ad-1")
                && request.contains("ua=Mozilla"));
        for (String report : Arrays.asList("/report/show", "/report/video_start", "/report/start_card_click", "/report/full_screen")) {
            awaitRequest(server, report);
        }

        Button countDown = activity.findViewById(R.id.video_count_down);
        Button close = activity.findViewById(R.id.video_close);
        WebView endCard = activity.findViewById(R.id.video_webview);
        // The count-down shows 4 after one second and 3 after two, so it counts down one per
        // second from 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4", countDown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3", countDown.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.GONE, endCard.getVisibility());

        // Three more seconds bring the count to zero. The close button and end card appear, the
        // count-down hides, and the end card HTML loaded with loadDataWithBaseURL contains the
        // landing URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(View.VISIBLE, endCard.getVisibility());
        assertTrue(shadowOf(endCard).getLastLoadDataWithBaseURL().data.contains(server.baseUrl() + "/landing"));
        awaitRequest(server, "/report/video_end");

        close.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy the player has been released, so its shadow state is END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());
        awaitRequest(server, "/report/close");
    }

    @Test
    public void failingServerIsAskedFiveTimesThenBackCloses() throws Exception {
        server = serve("d", null);
        server.failWith(500);
        controller = open("app-1", "ad-1");
        // The retries wait on the main looper's clock: back does nothing while they go on
        await(() -> adRequests() == 1, Duration.ZERO);
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // Five requests in all: the first one plus four retries.
        await(() -> adRequests() == 5, Duration.ofMillis(300));
        // Moving the clock further, with a real pause in between, must not produce a sixth
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, adRequests());
        controller.get().onBackPressed();
        // Once the retries are over, back finishes the screen.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void mediaErrorPostsVideoError() throws Exception {
        server = serve("d", null);
        // The media lasts 5000 ms and has no preparation delay. The error is scheduled at 1000 ms,
        // and MEDIA_ERROR_UNKNOWN is 1, hence the message "Play Error, type = 1".
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(5000, 0);
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Registered under the video URL the served ad points to, so the player loads this media
        // info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/sample.mp4"), media);
        controller = open("app-1", "ad-1");
        await(() -> posted(JuheCallbackType.VIDEO_ERROR), Duration.ofMillis(500));
        assertEquals("Play Error, type = 1", events.stream().filter(e -> e.getType() == JuheCallbackType.VIDEO_ERROR)
                .findFirst().get().getMessage());
    }

    @Test
    public void downloadAdResumesTheApkAndStartsTheInstaller() throws Exception {
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sample.apk");
        // The first 5000 bytes of the APK are saved as a partial file, so the download should
        // resume at byte 5000 instead of starting over.
        Files.write(apk.toPath(), Arrays.copyOf(VideoAdStart.APK, 5000));
        clickEndCard(play("d", null));
        awaitRequest(server, "/report/install");
        // The recorded range header shows that only the missing tail was requested.
        assertTrue(server.requests().contains("/files/sample.apk Range: bytes=5000-"));
        assertTrue(server.requests().containsAll(Arrays.asList("/report/download_start", "/report/download_complete")));
        assertTrue(posted(JuheCallbackType.DOWNLOADING) && posted(JuheCallbackType.DOWNLOAD_FINISHED));
        // The final file equals the whole APK, so the 206 tail was appended to the saved head.
        assertArrayEquals(VideoAdStart.APK, Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The type and Uri match what UpgradeManager.install puts on the installer intent.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(apk), installer.getData());

        // Sends the system's package-added broadcast, which should lead to the installed report
        // and the INSTALLED event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.sample")));
        shadowOf(Looper.getMainLooper()).idle();
        awaitRequest(server, "/report/installed");
        assertTrue(posted(JuheCallbackType.INSTALLED));
    }

    @Test
    public void deepLinkAdStartsTheAppThatTakesTheLinkOrFails() throws Exception {
        // checkActivities makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, so startAppForDeepLink returns false on the first click.
        shadowOf(app).checkActivities(true);
        IncentiveVideoActivity activity = play("l", "sample://open");
        clickEndCard(activity);
        assertTrue(posted(JuheCallbackType.DEEPLINK_FAILED));
        assertEquals("应用唤醒失败", ShadowToast.getTextOfLatestToast());
        // The failed link leaves no started activity behind.
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName sample = new ComponentName("com.example.sample", "com.example.sample.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("sample");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sample);
        // Once an activity that takes the "sample" scheme is registered, the same click succeeds.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sample, filter);
        clickEndCard(activity);
        assertTrue(posted(JuheCallbackType.DEEPLINK_SUCCESS));
        assertEquals(Uri.parse("sample://open"), shadowOf(app).getNextStartedActivity().getData());
        awaitRequest(server, "/report/click_deeplink");
    }

    @Test
    public void otherAdOpensTheClickedPage() throws Exception {
        // Category "w" is neither "d" nor "l", so the click opens WebviewActivity on the landing
        // URL.
        clickEndCard(play("w", null));
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing", page.getStringExtra("url"));
        awaitRequest(server, "/report/click");
    }
}
