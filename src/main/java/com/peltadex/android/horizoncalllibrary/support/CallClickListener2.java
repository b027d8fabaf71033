/*
 * Handles a tap on a member row's call button: it hides the row's parent view and opens the
 * conversation for the member's number, adding a leading "+" when needed.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;
import android.view.ViewParent;

class CallClickListener2 implements View.OnClickListener {

	final  GroupMembersAdapter adapter;
	final  View view;
	final  String phoneNumber;

	CallClickListener2(
			GroupMembersAdapter adapter, View view,
			String phoneNumber) {
		this.adapter = adapter;
		this.view = view;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onClick(View v) {
		ViewParent vp = view.getParent();
		View v1 = (View) vp;
		v1.setVisibility(View.GONE);
		StringBuilder sb = new StringBuilder();
		// A number starting with "#", "+" or "00" passes unchanged, and any other gets "+" in
		// front. For example, "4915" becomes "+4915", while "0049" stays "0049".
		boolean leadingZero = phoneNumber.startsWith("#");
		leadingZero |= phoneNumber.startsWith("+");
		leadingZero |= phoneNumber.startsWith("00");
		if (!leadingZero)
			sb.append("+");
		sb.append(phoneNumber);
		adapter.showMessage(sb.toString());
	}
}
