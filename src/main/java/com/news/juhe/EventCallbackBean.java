/*
 * Immutable event that carries a callback type and an optional message; the one-argument
 * constructor leaves the message null. The tests receive these by EventBus subscription, for
 * example a VIDEO_ERROR whose message is "Play Error, type = 1".
 */
package com.news.juhe;

/**
 * 通过 EventBus 发给展示广告的应用的事件
 */
public class EventCallbackBean {
    private final JuheCallbackType type;
    private final String message;

    public EventCallbackBean(JuheCallbackType type) {
        this(null, type);
    }

    public EventCallbackBean(String message, JuheCallbackType type) {
        this.message = message;
        this.type = type;
    }

    public JuheCallbackType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public enum JuheCallbackType {
        START_REQUEST, VIDEO_ERROR, DEEPLINK_SUCCESS, DEEPLINK_FAILED, DOWNLOADING, DOWNLOAD_FINISHED, INSTALLED
    }
}
