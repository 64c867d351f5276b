/*
 * Both public share methods build an image Uri and call send. send fires an ACTION_SEND intent
 * through a chooser titled with the share title, then notifies the single static listener.
 */
package com.velnodex.redline.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 通过系统的分享面板分享标题、文字、链接和图片
 */
public class ShareUtils {
    /**
     * Static, so one listener serves the whole process until it is replaced; setting null removes
     * it.
     */
    private static ShareSuccessListener shareSuccessListener;

    public interface ShareSuccessListener {
        void shareSuccess();
    }

    public static void setShareSuccessListener(ShareSuccessListener listener) {
        shareSuccessListener = listener;
    }

    /**
     * 图片为网络地址
     */
    public static void share(Activity activity, String title, String text, String url, String imageUrl) {
        // The image address is parsed as given and attached as EXTRA_STREAM.
        send(activity, title, text, Uri.parse(imageUrl));
    }

    /**
     * 图片为本地资源
     */
    public static void share2(Activity activity, String title, String text, String url, int imageRes) {
        send(activity, title, text, Uri.parse("android.resource://" + activity.getPackageName() + "/" + imageRes));
    }

    private static void send(Activity activity, String title, String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, image);
        activity.startActivity(Intent.createChooser(intent, title));
        // Called as soon as the chooser has been started, whatever the user then does in it.
        if (shareSuccessListener != null) {
            shareSuccessListener.shareSuccess();
        }
    }
}
