/*
 * Text field for the input dialog that treats a Back key release, caught before the soft keyboard
 * consumes it, as cancelling: it sends KEYBOARD_CANCELED to native code, dismisses the activity's
 * current dialog and clears it.
 */
package com.privera.android.horque;

import android.content.Context;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

class CancelableEditText extends AppCompatEditText {
	final HorqueActivity.MessageHandler messageHandler;

	CancelableEditText(HorqueActivity.MessageHandler messageHandler, Context context) {
		super(context);
		this.messageHandler = messageHandler;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
			NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
			HorqueActivity.getDialog(messageHandler.activity).dismiss();
			HorqueActivity.setDialog(messageHandler.activity, null);
			// Returning true consumes the Back event, so the keyboard does not also handle it.
			return true;
		} else {
			return super.onKeyPreIme(keyCode, event);
		}
	}
}
