// Stand-in for the Facebook SDK's web dialog (not the real SDK): a plain dialog titled with the
// action and its parameters; cancelling it completes with a FacebookOperationCanceledException.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, String title, final OnCompleteListener listener) {
        super(context);
        setTitle(title);
        setOnCancelListener(dialog -> listener.onComplete(null, new FacebookOperationCanceledException("Cancelled")));
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private OnCompleteListener listener;

        public Builder(Context context, String applicationId, String action, Bundle parameters) {
            this.context = context;
            this.title = action + " " + parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, title, listener);
        }
    }
}
