/*
 * Shows a full-screen rewarded video ad. onCreate reads request parameters, registers an install
 * receiver, sets up the views, WebView and MediaPlayer, then requests ad data. On success, the
 * first ad's video is prepared asynchronously; onPrepared sizes the surface, starts playback and
 * the once-a-second countdown, and sends the show and start reports. When playback completes, a
 * close button appears and the WebView loads the ad's HTML. Link clicks in that page become an APK
 * download, a deep-link launch or an in-app browser page, each with its own report. Progress and
 * failures are posted on EventBus, and Back is ignored until isPlayEnd is set.
 */
package com.news.juhe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.news.juhe.download.UpgradeManager;
import com.news.juhe.net.ResponseCallback;
import com.news.juhe.net.bean.ApiJuheResult;
import com.news.juhe.util.JuheParamsBean;
import com.news.juhe.util.ToastUtil;
import com.news.juhe.util.VideoAppUtil;
import com.news.juhe.util.XLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频播放窗口
 *
 */
public class IncentiveVideoActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        View.OnClickListener {

    private static final String TAG = "tag";
    /**
     * Countdown length in seconds, used when the ad reports a duration of zero or less.
     */
    private static final int TIME_DEFAULT = 30;
    public static final int UPDATE_TIME = 1;
    /**
     * Seconds left on the countdown. It is replaced by the ad's video duration once data arrives.
     */
    private int totalTime = TIME_DEFAULT;
    private Button btnCountDown;
    private Button btnClose;
    private WebView webview;
    private ProgressBar progressBar;

    /**
     * Hold the raw video size at first, then the scaled size applied to the surface.
     */
    private int vWidth, vHeight;

    private Display currDisplay;
    SurfaceHolder holder;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set at completion, or when every request attempt has failed. It enables Back, stops the
     * countdown from rescheduling, and stops onStart and onStop from resuming or pausing the
     * player.
     */
    private boolean isPlayEnd;
    /**
     * While true, a countdown tick does not schedule the next one.
     */
    private boolean isBuffering;
    /**
     * Null until a successful response. Report calls made before then receive null.
     */
    private ApiJuheResult.AdsBean adsBean;
    private JuheParamsBean paramsBean;
    private SurfaceView surfaceView;
    /**
     * Total number of request attempts. Each failure decrements it, and retries stop when it
     * reaches zero.
     */
    private int requestTryCount = 5;

    /**
     * The order matters: initWebView must run before requestData, which reads the WebView settings
     * for the user agent, and initVideo must create the player before a response can call
     * prepareVideo.
     */
    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //初始化播放窗口
        setContentView(R.layout.incentive_video_activity);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright during playback. It is acquired in onStart and released in
        // onStop.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "video");

        // A missing extra is replaced by a blank bean, so requestData never receives null.
        paramsBean = (JuheParamsBean) getIntent().getSerializableExtra("params");

        if (paramsBean == null) {
            paramsBean = new JuheParamsBean();
            paramsBean.setAppId("");
            paramsBean.setAdId("");
        }

        // Unregistered in onDestroy.
        initReceiver();

        //初始化View
        initView();

        //初始化WebView
        initWebView();

        //初始化视频窗口
        initVideo();

        //获取数据
        requestData(paramsBean);
    }

    private void initView() {
        btnCountDown = findViewById(R.id.video_count_down);//倒计时按钮
        btnClose = findViewById(R.id.video_close);//关闭按钮
        // Close is the only view wired to onClick. updateTime and onCompletion make it visible.
        btnClose.setOnClickListener(this);

        progressBar = findViewById(R.id.video_progressbar);//webview加载进度条
        // Hidden again when the player is prepared or the WebView finishes a page.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initVideo() {
        //初始化视频播放窗口
        surfaceView = findViewById(R.id.video_view);
        holder = surfaceView.getHolder();
        holder.addCallback(this);//添加回调接口
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Created before any data exists. Its data source is set only in prepareVideo after a
        // successful response.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnVideoSizeChangedListener(this);

        currDisplay = getWindowManager().getDefaultDisplay();
    }

    @Override  //Surface尺寸发生改变的时候被调用
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        XLog.v("Surface Change:::", "surfaceChanged called");
    }

    @Override  //Surface创建时被调用
    public void surfaceCreated(SurfaceHolder holder) {
        // Playback needs a surface, so the player is bound to it as soon as the surface exists.
        player.setDisplay(holder);
    }

    @Override  //Surface销毁时被调用
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    MediaPlayer player;

    /**
     * Scales the video to fit the display while keeping its aspect ratio. For a 1280x720 video on
     * a 1080x1920 display, the ratios are about 1.185 and 0.375, so 1.185 is used and the surface
     * becomes 1080x608 (ceil of 607.5). A ratio below 1 enlarges the video.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        vWidth = mp.getVideoWidth();
        vHeight = mp.getVideoHeight();

        float wRatio = (float) vWidth / currDisplay.getWidth();
        float hRatio = (float) vHeight / currDisplay.getHeight();

        // 选择大的一个进行缩放
        float ratio = Math.max(wRatio, hRatio);//获取最大数值

        vWidth = (int) Math.ceil(vWidth / ratio);//Math.ceil 返回大于或等于函数参数的最小整数。
        vHeight = (int) Math.ceil(vHeight / ratio);

        // 设置surfaceView的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                vWidth, vHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);

        player.start();
        btnCountDown.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // First countdown tick after one second. Each tick schedules the next.
        mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
        // 调用Show 事件数据上报
        VideoRequestManager.getInstance(getApplicationContext()).viewReport(adsBean);
        VideoRequestManager.getInstance(getApplicationContext()).reportVideoAdStart(adsBean);
        // 上报视频广告开始点击事件
        VideoRequestManager.getInstance(getApplicationContext()).reportVideoAdStartClick(adsBean);
        // 上报全屏打开事件
        VideoRequestManager.getInstance(getApplicationContext()).reportVideoAdFullScreen(adsBean);

    }

    /**
     * The outcome arrives later, in onPrepared or onError. A synchronous failure here only posts
     * VIDEO_ERROR, so playback never starts.
     */
    private void prepareVideo(String path) {

        try {
            player.setDataSource(path);
            XLog.v(TAG, "surfaceDestroyed called");
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new EventCallbackBean("Play Error, error: " + e.getMessage(), EventCallbackBean.JuheCallbackType.VIDEO_ERROR));
            XLog.e(TAG, "prepareAsync error : " + e.getMessage());
        }
    }

    /**
     * Created on the main thread, so ticks and posted callbacks touch views on the UI thread.
     * removeMessages(UPDATE_TIME) cancels pending ticks wherever the countdown must pause.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    updateTime();
                    if (!isPlayEnd && !isBuffering) {
                        mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any package install sends the installed report for the current ad, because the
            // package name is only logged, not compared.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                XLog.e(TAG, intent.getData().getSchemeSpecificPart() + "");
                if (adsBean != null) {
                    VideoRequestManager.getInstance(getApplicationContext())
                            .downloadsReport(adsBean.getDownloads_report(), ApiJuheResult.AdsBean.DownloadsReportBean.Type.TYPE_INSTALLED);
                }
            }
        }
    };

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Code 800 marks buffering and cancels pending ticks. Code 802 clears the flag and
        // restarts the ticks one second later. Other codes are ignored.
        switch (what) {
            case 800: //视频缓冲中
                isBuffering = true;
                mHandler.removeMessages(UPDATE_TIME);
                break;
            case 802://MEDIA_INFO_BUFFERING_END
                isBuffering = false;
                mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                break;
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        XLog.v("Play Error:::", "onError called");
        // Stops the countdown. Returning false makes MediaPlayer call onCompletion next, so an
        // error still shows the close button and the ad page.
        mHandler.removeMessages(UPDATE_TIME);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                XLog.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                XLog.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;
        }

        EventBus.getDefault().post(new EventCallbackBean("Play Error, type = " + what, EventCallbackBean.JuheCallbackType.VIDEO_ERROR));

        return false;
    }

    /**
     * Setting isPlayEnd here stops countdown rescheduling and enables Back. The ad HTML is loaded
     * with a null base URL.
     */
    @Override  //播放完成事件
    public void onCompletion(MediaPlayer mp) {
        btnClose.setVisibility(View.VISIBLE);
        btnCountDown.setVisibility(View.GONE);
        // 调用视频广告播放关闭事件
        isPlayEnd = true;
        VideoRequestManager.getInstance(getApplicationContext()).reportVideoAdEnd(adsBean);
        if (adsBean != null) {
            webview.setVisibility(View.VISIBLE);
            webview.loadDataWithBaseURL(null, adsBean.getVideo_html(), "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    //初始化webview
    private void initWebView() {
        webview = findViewById(R.id.video_webview);
        WebSettings webSettings = webview.getSettings();
        // JavaScript is enabled for the ad page, while access to local files is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        //webview点击事件等设定
        webview.setWebViewClient(new WebViewClient() {

            // 返回结果true代表客户要手工处理网页，false代表Host应用程序处理网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 调用广告数据上报
                if (adsBean != null && adsBean.getAd_category().equalsIgnoreCase("d")) {
                    // 点击的为包下载，统计上报
                    XLog.e(TAG, "下载链接是：" + adsBean.getClick_url());
                    UpgradeManager.getInstance(getApplicationContext()).downloadApk(adsBean.getClick_url(), adsBean.getDownloads_report());
                    VideoRequestManager.getInstance(getApplicationContext())
                            .downloadsReport(adsBean.getDownloads_report(),
                                    ApiJuheResult.AdsBean.DownloadsReportBean.Type.TYPE_START);

                } else if (adsBean != null && adsBean.getAd_category().equalsIgnoreCase("l")) {
                    // 点击的为应用拉起链接， 上报ClickDeepLink
                    XLog.e(TAG, "唤醒应用链接是：" + adsBean.getClick_url());
                    // The deep-link report and DEEPLINK_SUCCESS are sent only when the launch
                    // succeeds. Otherwise a toast and DEEPLINK_FAILED follow.
                    if (VideoAppUtil.startAppForDeepLink(getApplicationContext(), adsBean.getClick_url())) {
                        VideoRequestManager.getInstance(getApplicationContext()).clickDeeplinkReport(adsBean);
                        EventBus.getDefault().post(new EventCallbackBean(EventCallbackBean.JuheCallbackType.DEEPLINK_SUCCESS));
                    } else {
                        ToastUtil.getInstance().showToast(getApplicationContext(), "应用唤醒失败");
                        EventBus.getDefault().post(new EventCallbackBean(EventCallbackBean.JuheCallbackType.DEEPLINK_FAILED));
                    }
                } else {
                    //打开webviewactivity 打开链接
                    String openUrl;
                    // Uses the ad's own click URL only when the category is empty and that URL is
                    // present. Otherwise it opens the link the user tapped.
                    if (adsBean != null && adsBean.getAd_category().equalsIgnoreCase("") && !TextUtils.isEmpty(adsBean.getClick_url())) {
                        openUrl = adsBean.getClick_url();
                    } else {
                        openUrl = url;
                    }
                    Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                    url = url.replace("https", "http");
                    intent.putExtra("url", openUrl);
                    startActivity(intent);

                    XLog.e(TAG, "" + url);
                    VideoRequestManager.getInstance(getApplicationContext())
                            .clickReport(adsBean);
                }
                XLog.e(TAG, "" + url);
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            //ssl证书处理
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load instead of proceeding.
                handler.cancel();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                progressBar.setVisibility(View.GONE);
            }


        });

        webview.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Posts START_REQUEST on every attempt, including retries. The success callback may run off
     * the main thread, so its work is posted to mHandler.
     */
    private void requestData(JuheParamsBean paramsBean) {

        EventBus.getDefault().post(new EventCallbackBean(EventCallbackBean.JuheCallbackType.START_REQUEST));

        VideoRequestManager.getInstance(getApplicationContext())
                .getVideoRequest(getApplicationContext(), paramsBean, VideoAppUtil.getWebViewUserAgent(webview.getSettings()),
                        new ResponseCallback<List<ApiJuheResult.AdsBean>>() {
                            @Override
                            public void success(final List<ApiJuheResult.AdsBean> data) {

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        XLog.e(TAG, "获取到了广告数据 ");
                                        if (data != null && data.size() > 0) {
                                            // Only the first ad in the list is used.
                                            adsBean = data.get(0);

                                            //显示倒计时
                                            totalTime = adsBean.getVideo_duration();
                                            if (totalTime <= 0) {
                                                XLog.e(TAG, "广告时间错误: " + totalTime);
                                                totalTime = TIME_DEFAULT;
                                            }

                                            String httpPathUrl = adsBean.getVideo_url();
                                            httpPathUrl.replace("https", "http");
                                            XLog.e(TAG, "" + httpPathUrl + ", type: " + adsBean.getAd_category() + ", click url : " + adsBean.getClick_url());
                                            prepareVideo(httpPathUrl);

                                            // Clears any tick queued by onStart, so the countdown
                                            // starts fresh from onPrepared.
                                            mHandler.removeMessages(UPDATE_TIME);
                                        } else {
                                            isPlayEnd = false;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFieled(int code, String message) {
                                // With 5 attempts, failures 1 to 4 each retry after 300 ms on the
                                // handler. The fifth failure sets isPlayEnd, which lets Back leave
                                // the screen.
                                if (--requestTryCount == 0) {
                                    isPlayEnd = true;
                                } else {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestData(paramsBean);
                                        }
                                    }, 300);
                                }
                            }
                        });

    }

    /**
     * Decrements before displaying, so a 30-second countdown shows 29 on the first tick. At zero
     * it swaps to the close button, which can happen before the video itself ends.
     */
    private void updateTime() {

        btnCountDown.setText("" + (--totalTime));
        if (totalTime == 0) {
            btnCountDown.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * On the first start no ad exists yet, so only a tick is queued. After a return from another
     * screen, playback resumes if it is not finished.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        if (!isPlayEnd) {
            //继续展示倒计时
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
            // 防止看片中的跳转 从其他页面重新恢复播放
            if (adsBean != null && player != null && !player.isPlaying()) {
                player.start();
            }
        }
    }

    /**
     * Pauses both the countdown and playback while the screen is not visible. onStart resumes
     * them.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (wakeLock != null) {
            wakeLock.release();
        }
        //停止倒计时延时及播放视频
        mHandler.removeMessages(UPDATE_TIME);
        if (!isPlayEnd && player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    /**
     * Back does nothing until playback ends or all request attempts fail.
     */
    @Override
    public void onBackPressed() {
        if (isPlayEnd) {
            super.onBackPressed();
        }
    }

    /**
     * Clearing every handler message stops a pending tick or a delayed retry from running after
     * destruction. The close report is sent even if no ad was ever received.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        mHandler.removeCallbacksAndMessages(null);
        player.release();
        // 上报视频广告关闭事件, 事件上报
        VideoRequestManager.getInstance(getApplicationContext()).reportAdClose(adsBean);
    }
}
