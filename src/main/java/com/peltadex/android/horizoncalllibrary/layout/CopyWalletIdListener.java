/*
 * Copies the owner fragment's walletId to the system clipboard as plain text under the label
 * "Copied Text", then confirms with a long toast naming the id.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

class CopyWalletIdListener implements View.OnClickListener
{
	final WalletCreationFragment owner;

	CopyWalletIdListener(WalletCreationFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View view)
	{
		ClipboardManager clipboard = (ClipboardManager) owner.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// walletId is set only in WalletCreationFragment.onActivityResult, once a wallet result
		// has arrived.
		ClipData clip = ClipData.newPlainText("Copied Text", owner.walletId);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(owner.getContext(), owner.walletId + " copied to clipboard", Toast.LENGTH_LONG).show();
	}
}
