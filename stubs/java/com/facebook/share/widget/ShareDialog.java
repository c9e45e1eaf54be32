// Stand-in for the Facebook SDK's share dialog (not the real SDK): shares a link through the
// system's share sheet (an ACTION_SEND chooser: the title as subject; quote, description and link
// as text).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        String text = "";
        for (Object part : new Object[] {content.getQuote(), content.getContentDescription(), content.getContentUrl()}) {
            text += part != null ? part + "\n" : "";
        }
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle()).putExtra(Intent.EXTRA_TEXT, text.trim()), null));
    }
}
