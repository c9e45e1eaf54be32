// Stand-in for the Swrve SDK's push settings (obfuscated name `a`, not the real library):
// a(senderId) turns push on for that sender id; b() says whether push is on.
package com.swrve.sdk.config;

public class a {
    private String senderId;

    public void a(String senderId) {
        this.senderId = senderId;
    }

    public boolean b() {
        return senderId != null && !senderId.isEmpty();
    }
}
