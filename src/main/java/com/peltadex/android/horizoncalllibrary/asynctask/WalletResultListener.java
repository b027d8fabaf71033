/*
 * Callback that receives the WalletResponse of a finished or cancelled request.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

public abstract class WalletResultListener {
	public abstract void onResult(WalletResponse response);
}
