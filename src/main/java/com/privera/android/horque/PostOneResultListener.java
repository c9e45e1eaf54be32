/*
 * Dialog button handler that posts the result 1 to native code through PostNativeResult, then
 * dismisses the dialog.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class PostOneResultListener implements DialogInterface.OnClickListener {
	PostOneResultListener(HorqueActivity.MessageHandler msgHandler) {}
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		NativeBindings.PostNativeResult(1);
		dialogInterface.dismiss();
	}
}
