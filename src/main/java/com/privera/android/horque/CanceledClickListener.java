/*
 * Dialog button handler that reports cancelled text input to native code as KEYBOARD_CANCELED,
 * then dismisses the dialog and clears the activity's stored dialog reference.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class CanceledClickListener implements DialogInterface.OnClickListener {
	final HorqueActivity.MessageHandler messageHandler;

	CanceledClickListener(HorqueActivity.MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
		dialogInterface.dismiss();
		HorqueActivity.setDialog(messageHandler.activity, null);
	}
}
