package com.privera.android.horque;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final HorqueActivity.MessageHandler messageHandler;

	EditorActionListener(HorqueActivity.MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Done, Send and IME_NULL (hardware Enter) all submit. The event's key code is read only
		// when none of these action ids matched; other soft-keyboard actions pass no event.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_SEND
				|| actionId == EditorInfo.IME_NULL
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// Ignores a submit after the dialog is gone. Returning false then leaves the event to
			// default handling.
			if (HorqueActivity.getDialog(messageHandler.activity) != null) {
				NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED", HorqueActivity.MessageHandler.getInputField(messageHandler).getText().toString());
				HorqueActivity.getDialog(messageHandler.activity).dismiss();
				HorqueActivity.setDialog(messageHandler.activity, null);
				return true;
			}
		}
		return false;
	}
}
