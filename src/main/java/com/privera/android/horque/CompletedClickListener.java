/*
 * Dialog button handler that sends the input field's current text to native code as
 * KEYBOARD_COMPLETED, then dismisses the dialog and clears the activity's stored dialog reference,
 * like CanceledClickListener but with the text attached.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class CompletedClickListener implements DialogInterface.OnClickListener {
	final HorqueActivity.MessageHandler messageHandler;

	CompletedClickListener(HorqueActivity.MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED", HorqueActivity.MessageHandler.getInputField(messageHandler).getText().toString());
		dialogInterface.dismiss();
		HorqueActivity.setDialog(messageHandler.activity, null);
	}
}
