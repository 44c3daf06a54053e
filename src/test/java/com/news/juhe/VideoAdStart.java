/*
 * Opens the video ad activity under Robolectric against a local StandInAdServer, plays its video,
 * waits out the countdown, imitates a click on the end card, closes the ad and prints every
 * request the server recorded. serve must run before open, because it sets the juhe.api.url
 * property and registers media info for the video's URL. After that, await drives the main looper
 * while the server answers on its own threads, and awaitRequest waits until a given report path
 * reaches the server.
 */
package com.news.juhe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.news.juhe.util.JuheParamsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;

/**
 * Opens the video ad screen in Robolectric, its host, as the app opens it, against the stand-in ad
 * server with the sample ads file: mvn test -Dtest=VideoAdStart
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdStart {
    /**
     * The APK's bytes cycle through every byte value every 256 bytes; for example, APK[300] is
     * (byte) 300, which is 44.
     */
    static final byte[] APK = new byte[20000];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
    }

    /**
     * Serves the sample ads file, with the ad's category and click url replaced where given, its video
     * and its APK, and points the app at the server. Giving the video's media info is the host's part.
     */
    static StandInAdServer serve(String category, String clickUrl) throws IOException {
        String ads = new String(Files.readAllBytes(Paths.get("stubs/sample/ads.json")), StandardCharsets.UTF_8);
        // The text matches only with this exact spacing, so the file must keep "ad_category": "d"
        // written this way; with category "d" nothing changes.
        ads = ads.replace("\"ad_category\": \"d\"", "\"ad_category\": \"" + category + "\"");
        if (clickUrl != null) {
            // Only the click url is replaced, so any other {base} in the file is left for the
            // server to fill with its own address.
            ads = ads.replace("{base}/files/sample.apk", clickUrl);
        }
        // The server serves a file under its own name, so the video and APK must be named
        // sample.mp4 and sample.apk to answer /files/sample.mp4 and /files/sample.apk.
        File dir = Files.createTempDirectory("ads").toFile();
        File adsFile = new File(dir, "ads.json");
        Files.write(adsFile.toPath(), ads.getBytes(StandardCharsets.UTF_8));
        File video = new File(dir, "sample.mp4");
        // The player shadow never reads these bytes; it takes the duration from the media info
        // registered below.
        Files.write(video.toPath(), new byte[1024]);
        File apk = new File(dir, "sample.apk");
        Files.write(apk.toPath(), APK);
        StandInAdServer server = new StandInAdServer(adsFile, video, apk);
        System.setProperty("juhe.api.url", server.baseUrl() + "/");
        // The data source must equal the exact URL the player is given. MediaInfo(5000, 0) gives a
        // 5000 ms video that is prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/sample.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        return server;
    }

    static ActivityController<IncentiveVideoActivity> open(String appId, String adId) {
        JuheParamsBean params = new JuheParamsBean();
        params.setAppId(appId);
        params.setAdId(adId);
        // The params object travels to the activity as the "params" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncentiveVideoActivity.class).putExtra("params", params);
        // setup() runs the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(IncentiveVideoActivity.class, intent).setup();
    }

    /** Runs the main looper, moving its clock on by step each round, until the condition holds. */
    static void await(BooleanSupplier condition, Duration step) {
        // The deadline uses the wall clock, not the looper clock, because the server answers on
        // real threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A zero step runs only the tasks that are due now; the sleep below gives the network
            // threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void awaitRequest(StandInAdServer server, String request) {
        // startsWith is used because each recorded entry may carry a query string or a " Range: …"
        // suffix.
        await(() -> server.requests().stream().anyMatch(r -> r.startsWith(request)), Duration.ZERO);
    }

    @Test
    public void start() throws IOException {
        StandInAdServer server = serve("d", null);
        ActivityController<IncentiveVideoActivity> controller = open("sample-app", "sample-ad");
        IncentiveVideoActivity activity = controller.get();
        Button countDown = activity.findViewById(R.id.video_count_down);
        Button close = activity.findViewById(R.id.video_close);
        WebView endCard = activity.findViewById(R.id.video_webview);
        await(() -> countDown.getVisibility() == View.VISIBLE, Duration.ZERO);
        System.out.println("Playing the ad's video, countdown shown");
        while (close.getVisibility() != View.VISIBLE) {
            // Each round moves the looper clock on one second, so the countdown text changes once
            // per line printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Countdown: " + countDown.getText());
        }
        System.out.println("Close button shows \"" + close.getText() + "\"; end card: "
                + shadowOf(endCard).getLastLoadDataWithBaseURL().data);
        // This calls the page's client directly, as if the end card had asked to load the landing
        // URL.
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, server.baseUrl() + "/landing");
        awaitRequest(server, "/report/install");
        // getNextStartedActivity removes the intent it returns, and gives null if nothing was
        // started.
        System.out.println("Clicked the end card; started: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        close.performClick();
        controller.pause().stop().destroy();
        // The close report is awaited only after destroy, since the request can still be in flight
        // after the click.
        awaitRequest(server, "/report/close");
        System.out.println("The ad server received:");
        for (String request : server.requests()) {
            System.out.println("  " + request);
        }
        server.stop();
    }
}
