// Stand-in for a Swrve in-app message (not the real library): one campaign line of the local
// campaigns file: its custom button's action and label, and its text.
package com.swrve.sdk.messaging;

public class SwrveMessage {
    public final String action;
    public final String button;
    public final String text;

    public SwrveMessage(String action, String button, String text) {
        this.action = action;
        this.button = button;
        this.text = text;
    }
}
