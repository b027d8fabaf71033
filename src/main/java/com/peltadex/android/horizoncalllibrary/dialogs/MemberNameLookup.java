/*
 * Callable that sends a MemberGetMember group-admin request for the dialog's member and returns
 * the fourth response line. It returns "No Response" when the response, its line list or a fourth
 * line is missing.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;

import java.util.concurrent.Callable;

class MemberNameLookup implements Callable<String> {

	private final MemberConfirmDialog m_this;

	MemberNameLookup(MemberConfirmDialog owner)
	{
		m_this = owner;
	}

	public String lookupFriendlyName()
	{
		String name = "";
		
		// The member id goes through formatNumber and is sent together with the user's own
		// FriendlyName setting.
		SimpleGroupAdminRequest request = new SimpleGroupAdminRequest(RequestType.MemberGetMember, 
				CallSignaling.callState.formatNumber(m_this.memberId),
				UserSettingsStore.getString(SettingKey.FriendlyName));
		request.send();
		if(request.getResponse() != null) {
			if(request.getResponse().getLines() != null) {
				// Example: a five-line response returns lines.get(3); a three-line response falls
				// to "No Response".
				if(request.getResponse().getLines().size() > 3) {
					name = request.getResponse().getLines().get(3);			
				}
				else name = "No Response";
			} else name = "No Response";
		} else name = "No Response";
		
		return name;
	}

	@Override
	public String call()
	{
		return lookupFriendlyName();
	}
}
