/*
 * Fetches ads from a JSON API and sends tracking reports for them. getJuheContent does a GET on
 * the URL from the juhe.api.url system property, or its default, parses the body into
 * ApiJuheResult and logs details of the first ad. The report methods pass one of the ad's URL
 * lists to viewReport, which requests each URL in turn and logs the reply. downloadsReport also
 * posts an EventCallbackBean on the default EventBus for download start, completion and installed.
 * Every call blocks, through the inherited execute.
 */
package com.news.juhe.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.news.juhe.EventCallbackBean;
import com.news.juhe.net.bean.ApiJuheResult;
import com.news.juhe.util.XLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RequestService extends ApiBaseSampleService {

    public RequestService(Context appContext, Class tag) {
        super(appContext, tag);
    }

    public List<ApiJuheResult.AdsBean> getJuheContent(HashMap params) throws ApiException, IOException {

        // The system property lets the endpoint be switched without changing the code.
        String url = System.getProperty("juhe.api.url", "http://api.adserver.example/");
        String result = get(url, null, params);
        ApiJuheResult obj = ApiGsonBuilder.create().fromJson(result, new TypeToken<ApiJuheResult>() {
        }.getType());
        // Gson returns null for an empty body, which is reported as the JSON error result with
        // code 1003.
        if (obj == null) {
            throw new ApiException(ApiResult.createJsonExceptionResult());
        }
        List<ApiJuheResult.AdsBean> list = obj.getAds();
        if (list != null && !list.isEmpty()) {
            XLog.e("tag", " 广告个数： " + list.size() + ", Ad_category:" + list.get(0).getAd_category());

            // Only the first ad's category is checked: "d" in either case logs download details,
            // "l" logs deep-link fields, and any other value logs nothing more.
            if (list.get(0).getAd_category().equalsIgnoreCase("d")) {
                XLog.e("tag", "下载类型：---------------------------------");
                XLog.e("tag", "下载类型：---------------------------------");
                XLog.e("tag", "Download_type : " + list.get(0).getDownload_type() + "，" +
                        "json:" + new Gson().toJson(list.get(0).getDownloads_report()));
                XLog.e("tag", "下载类型：---------------------------------");
                XLog.e("tag", "下载类型：---------------------------------");
            } else if (list.get(0).getAd_category().equalsIgnoreCase("l")) {

                XLog.e("tag", "DeepLink类型---------------------------------：");
                XLog.e("tag", "DeepLink类型：---------------------------------");
                XLog.e("tag", "Ad_category:" + list.get(0).getAd_category() +
                        ", \nDplurl:" + list.get(0).getDplurl() +
                        ", \nclick url:" + list.get(0).getClick_url() +
                        ", \nApp_name:" + list.get(0).getApp_name() +
                        ", \nPackage_name:" + list.get(0).getPackage_name());
                XLog.e("tag", "DeepLink类型---------------------------------");
                XLog.e("tag", "DeepLink类型---------------------------------");
            }

        }
        // The list is returned as parsed, so callers get null or an empty list when there are no
        // ads.
        return obj.getAds();
    }

    /**
     * Each URL gets its own request, and failures are logged and swallowed, so one bad URL does
     * not stop the rest. A null or empty list sends nothing, and a reply of exactly "ok" is only
     * logged.
     */
    public void viewReport(List<String> list) {
        if (list != null && list.size() > 0) {
            for (String url : list) {

                try {
                    String result = post(url, null, null, null);
                    XLog.e("tag", "url : " + url + "\nReport response : " + result);
                    if (result != null && result.equals("ok")) {
                        XLog.e("tag", "Report success");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    XLog.e("tag", "Report error : " + e.getMessage());
                } catch (ApiException e) {
                    e.printStackTrace();
                    XLog.e("tag", "Report  error : " + e.getMessage());
                }

            }
        }
    }

    public void clickReport(ApiJuheResult.AdsBean bean) {
        // bean must not be null; its click URLs go through the same per-URL loop.
        viewReport(bean.getClick_report());
    }

    public void downloadsReport(ApiJuheResult.AdsBean.DownloadsReportBean bean, ApiJuheResult.AdsBean.DownloadsReportBean.Type type) {
        // A null bean sends nothing; type must not be null, since switching on a null enum throws.
        if (bean == null) return;
        switch (type) {
            case TYPE_START:
                EventBus.getDefault().post(new EventCallbackBean(EventCallbackBean.JuheCallbackType.DOWNLOADING));
                viewReport(bean.getDownload_start());
                break;
            case TYPE_COMPLETE:
                EventBus.getDefault().post(new EventCallbackBean(EventCallbackBean.JuheCallbackType.DOWNLOAD_FINISHED));
                viewReport(bean.getDownload_complete());
                break;
            // Unlike the other three cases, TYPE_INSTALL only reports and posts no EventBus event.
            case TYPE_INSTALL:
                viewReport(bean.getInstall());
                break;
            case TYPE_INSTALLED:
                EventBus.getDefault().post(new EventCallbackBean(EventCallbackBean.JuheCallbackType.INSTALLED));
                viewReport(bean.getInstalled());
                break;

        }
    }

    public void clickDeeplinkReport(ApiJuheResult.AdsBean bean) {
        viewReport(bean.getClick_deeplink_report());

    }

    public void reportAdClose(ApiJuheResult.AdsBean bean) {
        viewReport(bean.getReport_ad_close());
    }

    public void reportAdSkip(ApiJuheResult.AdsBean bean) {
        viewReport(bean.getReport_ad_skip());
    }

    /**
     * This wrapper and the ones below each hand one URL list from the ad to viewReport, so they
     * share its sequential, error-swallowing behaviour.
     */
    public void reportVideoAdStart(ApiJuheResult.AdsBean bean) {
        viewReport(bean.getReport_video_ad_start());
    }

    public void reportVideoAdFullScreen(ApiJuheResult.AdsBean bean) {
        viewReport(bean.getReport_video_ad_full_screen());
    }

    public void reportVideoAdEnd(ApiJuheResult.AdsBean bean) {
        viewReport(bean.getReport_video_ad_end());
    }

    public void reportVideoAdStartClick(ApiJuheResult.AdsBean bean) {
        viewReport(bean.getReport_video_ad_start_card_click());
    }


}
