// Stand-in for the Swrve SDK's custom-button listener (not the real library): told the action of an
// in-app message's custom button when it is pressed.
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener {
    void onAction(String customAction);
}
