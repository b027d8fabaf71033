/*
 * Holds named int constants with no state or behaviour. As static final ints they are compile-time
 * constants, copied into any code that reads them, so changing a value means rebuilding that code.
 * The values are not in declaration order, so sorting by value gives a different order.
 */
package com.peltadex.android.horizoncalllibrary;

public final class RawRes {

	public static final int calling = 0x7f090001;
	public static final int ringing1 = 0x7f090015;
	public static final int eula = 0x7f090010;
	public static final int truststore = 0x7f090019;

	public static final int voice_mail_send = 0x7f09001b;

	public static final int voice_mail_receive = 0x7f09001a;
	
	public static final int dtmf_0 = 0x7f090004;
	public static final int dtmf_1 = 0x7f090005;
	/**
	 * The dtmf values rise in alphabetical order of their names, which is why dtmf_10 and dtmf_11
	 * sit between dtmf_1 and dtmf_2.
	 */
	public static final int dtmf_10 = 0x7f090006;
	public static final int dtmf_11 = 0x7f090007;
	public static final int dtmf_2 = 0x7f090008;
	public static final int dtmf_3 = 0x7f090009;
	public static final int dtmf_4 = 0x7f09000a;
	public static final int dtmf_5 = 0x7f09000b;
	public static final int dtmf_6 = 0x7f09000c;
	public static final int dtmf_7 = 0x7f09000d;
	public static final int dtmf_8 = 0x7f09000e;
	public static final int dtmf_9 = 0x7f09000f;

	public static final int busy = 0x7f090000;

	public static final int signal_recover = 0x7f090016;
	public static final int signal_warning = 0x7f090017;
	public static final int voice_quality = 0x7f09001c;
	public static final int number_delete = 0x7f090013;
	public static final int country_list = 0x7f090003;
	public static final int no_gif = 0x7f090012;
	public static final int gif_placeholder = 0x7f090011;
	public static final int camera_shutter = 0x7f090002;
	public static final int pre_ringtone = 0x7f090014;
	public static final int toggle = 0x7f090018;
}
