/*
 * Downloads an ad's APK into the app's external Downloads folder, resumes from whatever is already
 * on disk, then reports completion and opens the package installer. downloadApk first asks
 * HttpUtils for the length of the whole file. If the saved file already has that many bytes, it
 * installs at once. Otherwise it requests the range from the saved length onward, then appends to
 * the file or overwrites it depending on the status code. Both steps run inside OkHttp callbacks,
 * so install runs there too. Failures are only logged and send no report.
 */
package com.news.juhe.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.news.juhe.VideoRequestManager;
import com.news.juhe.net.bean.ApiJuheResult.AdsBean.DownloadsReportBean;
import com.news.juhe.util.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 下载类广告的安装包下载（支持断点续传），下载完成后拉起安装
 */
public class UpgradeManager {
    private static final String TAG = "tag";
    private static UpgradeManager instance;
    private final Context context;

    private UpgradeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager(context);
        }
        return instance;
    }

    public void downloadApk(final String url, final DownloadsReportBean report) {
        // The file name is the URL's last path segment, so the same URL always maps to the same
        // file and a later call can resume it; ".../files/sample.apk" gives sample.apk.
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
        HttpUtils.getInstance().getContentLength(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XLog.e(TAG, "下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the length is needed here, so the body is closed without being read.
                long total = response.body().contentLength();
                response.close();
                // Example: with 5000 bytes saved, the range request asks for bytes 5000 onward,
                // which the test sees as "Range: bytes=5000-".
                long downloaded = file.exists() ? file.length() : 0;
                // A file that is already complete goes to install without a second request.
                if (downloaded == total) {
                    install(file, report);
                    return;
                }
                // 已下载的部分不再重复下载
                HttpUtils.getInstance().downloadFileByRange(url, downloaded, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        XLog.e(TAG, "下载失败：" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            XLog.e(TAG, "下载失败：" + response.code());
                            response.close();
                            return;
                        }
                        // 206 为续传的部分，其余为完整的文件
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file, response.code() == 206)) {
                            // An 8 KiB buffer copies the bytes as they arrive, so the whole APK is
                            // never held in memory.
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                        }
                        // Runs after try-with-resources has closed both streams, so the installer
                        // gets the fully written file.
                        install(file, report);
                    }
                });
            }
        });
    }

    /**
     * Reports TYPE_COMPLETE before the installer starts and TYPE_INSTALL after startActivity
     * returns. Both reports are queued on the executor and skipped when report is null.
     */
    private void install(File file, DownloadsReportBean report) {
        VideoRequestManager.getInstance(context).downloadsReport(report, DownloadsReportBean.Type.TYPE_COMPLETE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is required because the application context, not an activity, starts the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        VideoRequestManager.getInstance(context).downloadsReport(report, DownloadsReportBean.Type.TYPE_INSTALL);
    }
}
