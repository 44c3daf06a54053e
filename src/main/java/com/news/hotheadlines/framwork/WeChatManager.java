/*
 * Wraps a single, lazily created WeChat open SDK API object used for login and sharing requests
 * described by intent extras. initApi must have run before login or share, since both use wxApi
 * directly; in the shown code the two host activities call it in onCreate. login sends an
 * authorization request. share decodes a bitmap, chooses the scene and message kind, and sends a
 * request built by one of three private builders. When WeChat is not installed, or share gets an
 * unknown target, a failure intent with action com.news.hotheadlines.WXintent goes to
 * ShellBroad.sendIntent.
 */
package com.news.hotheadlines.framwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.news.hotheadlines.AppLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WeChatManager {
    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static WeChatManager instance;
    /**
     * login sets this true when an auth request is sent, and share sets it false when a share
     * request is sent. loginType and shareScene record the requested types; none of the three is
     * read inside this class.
     */
    public boolean loginPending;
    public int shareScene;
    public int loginType;
    private IWXAPI wxApi;

    public static WeChatManager getInstance() {
        if (instance == null) {
            instance = new WeChatManager();
        }
        return instance;
    }

    /**
     * Image shares carry the full bitmap plus a 100x100 thumbnail. The thumbnail is scaled with
     * filtering regardless of the source's aspect ratio and then passed through
     * AppLoader.compressBitmap.
     */
    private SendMessageToWX.Req createImageRequest(Bitmap bitmap, int scene) {
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = AppLoader.compressBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, true), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        return req;
    }

    private SendMessageToWX.Req createTextRequest(String text, int scene) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same string is used as both the payload and the message description.
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = scene;
        return req;
    }

    private SendMessageToWX.Req createWebpageRequest(String webpageUrl, String title, String description, Bitmap bmp, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is built the same way as for images; the bitmap must be non-null here
        // because createScaledBitmap reads it.
        msg.thumbData = AppLoader.compressBitmap(Bitmap.createScaledBitmap(bmp, 100, 100, true), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        return req;
    }

    private static String buildTransaction(String type) {
        // Transaction ids are the type prefix followed by the current millisecond clock value, for
        // example "img" plus that number.
        return type + System.currentTimeMillis();
    }

    /**
     * Being synchronized and null-checked means concurrent or repeated calls create the API only
     * once; the first caller's context is the one used.
     */
    public final synchronized void initApi(Context context) {
        if (this.wxApi == null) {
            this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        }
    }

    public final void login(Context context, Intent intent) {
        // If the "type" extra is absent, it defaults to 1.
        this.loginType = intent.getIntExtra("type", 1);
        AppLoader.logInfo("调用微信登录");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "aitoutiao_app";
        // registerApp runs only on the installed path, immediately before the request is sent, and
        // loginPending is raised before sendReq.
        if (this.wxApi.isWXAppInstalled()) {
            this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
            this.loginPending = true;
            this.wxApi.sendReq(req);
            return;
        }
        // When WeChat is missing, the reply carries login=true and status=false; the share failure
        // replies set login to false instead.
        this.wxApi.unregisterApp();
        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
        Intent rspIntent = new Intent("com.news.hotheadlines.WXintent");
        rspIntent.putExtra("login", true);
        rspIntent.putExtra("status", false);
        ShellBroad.getInstance().sendIntent(rspIntent);
    }

    public final void share(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String des = intent.getStringExtra("des");
        int type = intent.getIntExtra("type", 0);
        int shareType = intent.getIntExtra("shareType", 0);
        // The "bitmap" extra must be present on every call, even for text shares and invalid
        // types, because it is decoded before type is checked.
        byte[] bis = intent.getByteArrayExtra("bitmap");
        Bitmap bmp = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        // shareScene is stored before validation, so an unknown type is still recorded.
        this.shareScene = type;
        SendMessageToWX.Req req;
        // Type 1 targets the timeline scene and type 2 a chat session. Within each, shareType 1
        // sends a webpage, 2 sends the title as text, and any other value sends an image. For
        // example, type 2 with shareType 0 shares the decoded bitmap to a session.
        if (type == 1) {
            AppLoader.logInfo("调用微信分享到朋友圈");
            if (shareType == 1) {
                req = createWebpageRequest(url, title, des, bmp, SendMessageToWX.Req.WXSceneTimeline);
            } else if (shareType == 2) {
                req = createTextRequest(title, SendMessageToWX.Req.WXSceneTimeline);
            } else if (shareType == 3) {
                req = createImageRequest(bmp, SendMessageToWX.Req.WXSceneTimeline);
            } else {
                req = createImageRequest(bmp, SendMessageToWX.Req.WXSceneTimeline);
            }
        } else if (type == 2) {
            AppLoader.logInfo("调用微信分享到微信好友");
            if (shareType == 1) {
                req = createWebpageRequest(url, title, des, bmp, SendMessageToWX.Req.WXSceneSession);
            } else if (shareType == 2) {
                req = createTextRequest(title, SendMessageToWX.Req.WXSceneSession);
            } else if (shareType == 3) {
                req = createImageRequest(bmp, SendMessageToWX.Req.WXSceneSession);
            } else {
                req = createImageRequest(bmp, SendMessageToWX.Req.WXSceneSession);
            }
        } else {
            // An unknown type sends a failure reply without a toast and echoes the type back in
            // the shareType extra.
            AppLoader.logInfo("分享类型传值有误");
            Intent rspIntent = new Intent("com.news.hotheadlines.WXintent");
            rspIntent.putExtra("login", false);
            rspIntent.putExtra("status", false);
            rspIntent.putExtra("shareType", type);
            ShellBroad.getInstance().sendIntent(rspIntent);
            return;
        }
        // Unlike login, no registerApp call is made here before sending.
        if (this.wxApi.isWXAppInstalled()) {
            this.loginPending = false;
            this.wxApi.sendReq(req);
            return;
        }
        this.wxApi.unregisterApp();
        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
        Intent rspIntent2 = new Intent("com.news.hotheadlines.WXintent");
        rspIntent2.putExtra("login", false);
        rspIntent2.putExtra("status", false);
        rspIntent2.putExtra("shareType", type);
        ShellBroad.getInstance().sendIntent(rspIntent2);
    }
}
