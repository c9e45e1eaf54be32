// Stand-in for Helpshift's FAQ screen (not the real library): a blank screen started by
// Support.showFAQs with the config as extras; opening it begins a support session and closing it
// (finishing) ends the session, each told to the delegate.
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;

public class FaqActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Support.delegate.sessionBegan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing())
            Support.delegate.sessionEnded();
    }
}
