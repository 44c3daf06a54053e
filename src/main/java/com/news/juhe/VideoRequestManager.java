/*
 * Sends ad requests and event reports through one shared RequestService and runs each on
 * LgExecutorService instead of the caller's thread. getVideoRequest builds the query parameters on
 * the caller's thread. It then fetches the ad list in the background and gives the callback either
 * the list or an error code, from that background thread. Each report method wraps one
 * RequestService call in a task and passes it to report, which drops the task when the bean is
 * null. The singleton keeps the context from its first getInstance call and ignores later
 * contexts.
 */
package com.news.juhe;

import android.content.Context;

import com.news.juhe.net.ApiException;
import com.news.juhe.net.LgExecutorService;
import com.news.juhe.net.RequestService;
import com.news.juhe.net.ResponseCallback;
import com.news.juhe.net.bean.ApiJuheResult;
import com.news.juhe.util.JuheParamsBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 广告请求与事件上报，都在 LgExecutorService 的线程上执行；广告为空时不上报
 */
public class VideoRequestManager {
    private static VideoRequestManager instance;
    private final RequestService requestService;

    private VideoRequestManager(Context context) {
        // Built once, with the first caller's context, and shared by every later request and
        // report.
        requestService = new RequestService(context, VideoRequestManager.class);
    }

    public static synchronized VideoRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoRequestManager(context);
        }
        return instance;
    }

    public void getVideoRequest(Context context, JuheParamsBean paramsBean, String userAgent,
                                ResponseCallback<List<ApiJuheResult.AdsBean>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", paramsBean.getAppId());
        params.put("ad_id", paramsBean.getAdId());
        params.put("ua", userAgent);
        LgExecutorService.getInstance().execute(() -> {
            try {
                callback.success(requestService.getJuheContent(params));
            } catch (ApiException e) {
                // An ApiException passes on the code from its ApiResult. An IOException has no
                // code, so -1 is used.
                callback.onFieled(e.getCode(), e.getMessage());
            } catch (IOException e) {
                callback.onFieled(-1, e.getMessage());
            }
        });
    }

    public void viewReport(ApiJuheResult.AdsBean bean) {
        // The bean's show_report list is read when the task runs, not when it is queued.
        report(bean, () -> requestService.viewReport(bean.getShow_report()));
    }

    public void downloadsReport(ApiJuheResult.AdsBean.DownloadsReportBean bean, ApiJuheResult.AdsBean.DownloadsReportBean.Type type) {
        report(bean, () -> requestService.downloadsReport(bean, type));
    }

    public void reportVideoAdStart(ApiJuheResult.AdsBean bean) {
        report(bean, () -> requestService.reportVideoAdStart(bean));
    }

    public void reportVideoAdStartClick(ApiJuheResult.AdsBean bean) {
        report(bean, () -> requestService.reportVideoAdStartClick(bean));
    }

    public void reportVideoAdFullScreen(ApiJuheResult.AdsBean bean) {
        report(bean, () -> requestService.reportVideoAdFullScreen(bean));
    }

    public void reportVideoAdEnd(ApiJuheResult.AdsBean bean) {
        report(bean, () -> requestService.reportVideoAdEnd(bean));
    }

    public void reportAdClose(ApiJuheResult.AdsBean bean) {
        report(bean, () -> requestService.reportAdClose(bean));
    }

    public void clickReport(ApiJuheResult.AdsBean bean) {
        report(bean, () -> requestService.clickReport(bean));
    }

    public void clickDeeplinkReport(ApiJuheResult.AdsBean bean) {
        report(bean, () -> requestService.clickDeeplinkReport(bean));
    }

    /**
     * A null bean means there is no ad to report, so nothing is queued and no error is raised.
     */
    private static void report(Object bean, Runnable task) {
        if (bean != null) {
            LgExecutorService.getInstance().execute(task);
        }
    }
}
