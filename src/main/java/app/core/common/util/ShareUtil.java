/*
 * Sends web page shares to WeChat through the WeChat open SDK. Both entry points return quietly
 * when WeChat is missing, build a webpage message and end in send, which attaches a square
 * thumbnail and posts the request. share first fetches its thumbnail from a URL off the main
 * thread, while shareLink takes a ready Bitmap and sends on the calling thread.
 */
package app.core.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import core.whale.app.util.WeChatUtil;

/**
 * 微信分享
 */
public class ShareUtil {
    //缩略图边长，微信要求缩略图小于 32K
    private static final int THUMB_SIZE = 150;

    /**
     * 分享网页到微信好友，images 为缩略图地址；type 为服务端给的分享类型，都按网页分享
     */
    public static void share(String type, String url, String title, String message, String images) {
        if (!WeChatUtil.isInstalled()) {
            return;
        }
        Context context = AppContext.get();
        Handler main = new Handler(Looper.getMainLooper());
        // 图片在子线程下载，回到主线程发送
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                // submit().get() blocks until Glide finishes, which is why this runs on its own
                // thread.
                bitmap = Glide.with(context).asBitmap().load(images).submit().get();
            } catch (Exception e) {
                // On any failure bitmap stays null and the share still goes out, only without a
                // thumbnail.
                LogUtil.log("share image failed: " + e.getMessage());
            }
            Bitmap image = bitmap;
            // Always sent to the friend chat scene.
            main.post(() -> send(webpage(url, title, message), image, SendMessageToWX.Req.WXSceneSession));
        }).start();
    }

    /**
     * 分享网页，scene 为微信场景（0 好友，1 朋友圈）
     */
    public static void shareLink(String url, String title, String content, Bitmap bitmap, int scene) {
        if (!WeChatUtil.isInstalled()) {
            return;
        }
        send(webpage(url, title, content), bitmap, scene);
    }

    private static WXMediaMessage webpage(String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        return msg;
    }

    private static void send(WXMediaMessage msg, Bitmap thumb, int scene) {
        if (thumb != null) {
            // Scaled to 150 by 150 whatever the source shape, so a 300 by 150 image is squashed
            // into a square.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time stamp makes each transaction string differ from earlier ones.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        WeChatUtil.getApi().sendReq(req);
    }
}
