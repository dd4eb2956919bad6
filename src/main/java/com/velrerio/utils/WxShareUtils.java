/*
 * Shares a web link to WeChat. A webpage object holding the url is wrapped in a media message with
 * a title, a description and an optional thumbnail, then sent as a request through the given api.
 */
package com.velrerio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信分享网页
 */
public class WxShareUtils {

    /**
     * scene 为 0 分享给好友，1 分享到朋友圈
     */
    public static void shareZone(IWXAPI api, Context context, int scene, String title, String description,
                                 String url, int thumbDrawable) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), thumbDrawable);
        if (bmp != null) {
            // The thumbnail is added only when the resource decodes to a bitmap, and it is scaled
            // to 120 by 120.
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 120, 120, true));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only 1 selects the timeline; 0 and every other value go to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
