// Stand-in for the Swrve SDK's settings (not the real library): the user id, the new-session
// interval and whether in-app messages (talk) are on; the push settings come from its base `a`.
package com.swrve.sdk.config;

public class SwrveConfig extends a {
    private String userId;
    private long newSessionInterval;
    private boolean talkEnabled;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setNewSessionInterval(long newSessionInterval) {
        this.newSessionInterval = newSessionInterval;
    }

    public void setTalkEnabled(boolean talkEnabled) {
        this.talkEnabled = talkEnabled;
    }

    public boolean isTalkEnabled() {
        return talkEnabled;
    }
}
