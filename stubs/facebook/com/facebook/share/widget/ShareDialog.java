// Stand-in for the Facebook SDK: shares a link as a plain Android share instead of through the service.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/** Opens a chooser for an ACTION_SEND text/plain intent carrying the title and the link. */
public final class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        send.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        activity.startActivity(Intent.createChooser(send, null));
    }
}
