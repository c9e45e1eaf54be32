// Stand-in for the Facebook SDK's game request dialog (not the real SDK): a plain dialog with the
// request's title and message.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public GameRequestDialog(Activity activity) {
    }

    public static void show(Activity activity, GameRequestContent content) {
        new AlertDialog.Builder(activity).setTitle(content.getTitle()).setMessage(content.getMessage())
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
