/*
 * Singleton that holds a lazily created WeChat API handle and has static builders that wrap a
 * bitmap, a text or a webpage into a SendMessageToWX request for a given scene. Image and webpage
 * requests carry a 100x100 PNG thumbnail made by FileUtils.bitmapToBytes, which recycles the
 * scaled copy it is given rather than the caller's bitmap. Each request gets a transaction tag
 * made of a type prefix and the current time in milliseconds. The builders only construct
 * requests, and nothing in this class sends them.
 */
package com.news.hotheadlines.framwork;

import android.content.Context;
import android.graphics.Bitmap;

import com.news.hotheadlines.framwork.util.FileUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WxShare {

    /**
     * Stays null until initApi runs. It has package-private access, so other classes in this
     * package can read it directly.
     */
    IWXAPI api;

    private static WxShare instance;
    public  int index;
    /**
     * Creates the instance on the first call, without a lock.
     */
    public static WxShare getInstance(){
        if(instance==null){
            instance=new WxShare();
        }
        return instance;
    }
    public  int count;
    public  boolean  checked;
    /**
     * The lock together with the null check makes the handle get created once. Contexts passed on
     * later calls are ignored.
     */
    public synchronized void initApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "");
        }
    }

    /**
     * The full bitmap becomes the image object, and a scaled copy becomes the thumbnail. Only the
     * copy is recycled by bitmapToBytes, so the source bitmap stays usable for the image object.
     */
    static SendMessageToWX.Req buildImageRequest(Bitmap bitmap, int scene) {
        WXImageObject wxImgObj = new WXImageObject(bitmap);
        WXMediaMessage wxMediaMsg = new WXMediaMessage();
        wxMediaMsg.mediaObject = wxImgObj;
        // 缩略图缩放为 100x100
        wxMediaMsg.thumbData = FileUtils.bitmapToBytes(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = wxMediaMsg;
        req.scene = scene;
        return req;
    }

    /**
     * The same text fills both the text object and the message description.
     */
    static SendMessageToWX.Req buildTextRequest(String text, int scene) {
        WXTextObject wxTextObj = new WXTextObject();
        wxTextObj.text = text;
        WXMediaMessage wxMediaMsg = new WXMediaMessage();
        wxMediaMsg.mediaObject = wxTextObj;
        wxMediaMsg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = wxMediaMsg;
        req.scene = scene;
        return req;
    }

    /**
     * The bitmap is used only for the thumbnail. The url, title and description are copied into
     * the message unchanged.
     */
    static SendMessageToWX.Req buildWebpageRequest(String url, String title, String description, Bitmap bitmap, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = FileUtils.bitmapToBytes(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        return req;
    }

    /**
     * For example, type "img" at millisecond 1234 gives "img1234". Two requests of the same type
     * built in the same millisecond get equal tags.
     */
    private static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }

}
