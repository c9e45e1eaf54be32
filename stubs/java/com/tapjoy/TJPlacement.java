// Stand-in for a Tapjoy placement (not the real library): requestContent loads blank content on the
// main looper (onRequestSuccess, then onContentReady); showContent shows it at once: onContentShow,
// a blank video (Tapjoy's video listener hears start and complete) unless the placement is the
// offer wall ("OfferWall"), then onContentDismiss.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            contentReady = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        contentReady = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onContentShow(this);
            if (!name.equals("OfferWall")) {
                Tapjoy.videoListener.onVideoStart();
                Tapjoy.videoListener.onVideoComplete();
            }
            listener.onContentDismiss(this);
        });
    }
}
