/*
 * Gson mapping of the ad response. At the top level only the ads list is kept. Each AdsBean holds
 * one ad's media, click target and report URL lists. DownloadsReportBean holds the report lists
 * for the download stages. Gson fills the fields by reflection and they are read only through
 * getters, so a key missing from the JSON reads as null, or 0 for the int fields.
 */
package com.news.juhe.net.bean;

import java.util.List;

/**
 * 广告接口的应答：{"code", "message", "ads": [...]}
 */
public class ApiJuheResult {
    private List<AdsBean> ads;

    /**
     * Returns the list Gson built, not a copy, so every caller shares it.
     */
    public List<AdsBean> getAds() {
        return ads;
    }

    /**
     * 一条广告，字段名与接口的 JSON 键一致
     */
    public static class AdsBean {
        // d: 下载类，l: 应用拉起类（DeepLink），其余打开网页
        private String ad_category;
        private String click_url;
        private String video_url;
        private int video_duration;
        private String video_html;
        private int download_type;
        private String dplurl;
        private String app_name;
        private String package_name;
        /**
         * Passed whole to VideoRequestManager.downloadsReport, which skips the report when this is
         * null.
         */
        private DownloadsReportBean downloads_report;
        // 以下为各事件的上报地址
        private List<String> show_report;
        private List<String> click_report;
        private List<String> click_deeplink_report;
        private List<String> report_ad_close;
        private List<String> report_ad_skip;
        private List<String> report_video_ad_start;
        private List<String> report_video_ad_full_screen;
        private List<String> report_video_ad_end;
        private List<String> report_video_ad_start_card_click;

        public String getAd_category() {
            return ad_category;
        }

        public String getClick_url() {
            return click_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public int getVideo_duration() {
            return video_duration;
        }

        public String getVideo_html() {
            return video_html;
        }

        public int getDownload_type() {
            return download_type;
        }

        public String getDplurl() {
            return dplurl;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public DownloadsReportBean getDownloads_report() {
            return downloads_report;
        }

        public List<String> getShow_report() {
            return show_report;
        }

        public List<String> getClick_report() {
            return click_report;
        }

        public List<String> getClick_deeplink_report() {
            return click_deeplink_report;
        }

        public List<String> getReport_ad_close() {
            return report_ad_close;
        }

        public List<String> getReport_ad_skip() {
            return report_ad_skip;
        }

        public List<String> getReport_video_ad_start() {
            return report_video_ad_start;
        }

        public List<String> getReport_video_ad_full_screen() {
            return report_video_ad_full_screen;
        }

        public List<String> getReport_video_ad_end() {
            return report_video_ad_end;
        }

        public List<String> getReport_video_ad_start_card_click() {
            return report_video_ad_start_card_click;
        }

        /**
         * 下载类广告各阶段的上报地址
         */
        public static class DownloadsReportBean {
            private List<String> download_start;
            private List<String> download_complete;
            private List<String> install;
            private List<String> installed;

            public List<String> getDownload_start() {
                return download_start;
            }

            public List<String> getDownload_complete() {
                return download_complete;
            }

            public List<String> getInstall() {
                return install;
            }

            public List<String> getInstalled() {
                return installed;
            }

            /**
             * The stages follow a download in order: start, complete once the file is written,
             * install when the installer opens, and installed when the package has been added.
             * UpgradeManager sends TYPE_COMPLETE and TYPE_INSTALL.
             */
            public enum Type {
                TYPE_START, TYPE_COMPLETE, TYPE_INSTALL, TYPE_INSTALLED
            }
        }
    }
}
