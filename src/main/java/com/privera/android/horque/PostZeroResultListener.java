/*
 * Dialog button handler that posts the result 0 to native code, the counterpart of
 * PostOneResultListener, then dismisses the dialog.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class PostZeroResultListener implements DialogInterface.OnClickListener {
	PostZeroResultListener(HorqueActivity.MessageHandler msgHandler) {}
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		NativeBindings.PostNativeResult(0);
		dialogInterface.dismiss();
	}
}
