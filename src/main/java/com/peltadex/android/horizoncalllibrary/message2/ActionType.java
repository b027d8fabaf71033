/*
 * Lists the reasons a registration can be sent, each with its wire byte. The codes run 0 to 12 in
 * declaration order, so each code equals the constant's ordinal. RegisterMessage writes ordinal(),
 * so a new constant must go at the end with the next code to keep the two in step.
 */
package com.peltadex.android.horizoncalllibrary.message2;

/**
 * Why a registration is sent. RegistrationTask keeps the mode set by the last event and sends it
 * with the next Register message (RegisterRequest -> RegisterMessage), then goes back to None, so
 * the node sees each event once. The code is the byte that goes on the wire.
 */
public enum ActionType {
	/** Plain periodic registration. */
	None((byte) 0),
	/** First registration after the device was activated or provisioned. */
	Activation((byte) 1),
	/** The app came to the front for the first time today. */
	BroughtToFront((byte) 2),
	/** A call has just ended. */
	EndCall((byte) 3),
	/** The user asked for a sync. */
	Sync((byte) 4),
	/** Firebase gave a new push token. */
	PushNotificationToken((byte) 5),
	/** A credit top-up was refused inside a restricted GPS zone. */
	GeoFenceRefused((byte) 6),
	/** The More/settings screen was opened. */
	More((byte) 7),
	/** The post-call advert was clicked. */
	AdPostCallClick((byte) 8),
	/** The conversations banner advert was clicked. */
	AdConversationsBannerClick((byte) 9),
	/** The conversations native advert was clicked. */
	AdConversationsNativeClick((byte) 10),
	/** The recents (dialpad) banner advert was clicked. */
	AdRecentsBannerClick((byte) 11),
	/** The recents (dialpad) native advert was clicked. */
	AdRecentsNativeClick((byte) 12);

	private final byte code;

	private ActionType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}
}
