/*
 * Sends one named picture through outer from a background task. The send flags are fixed at
 * construction, and the background step returns 0 in every case, logging any exception rather than
 * throwing it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.ActivityTask;

public class SendPictureTask extends ActivityTask {

	final MessagesActivity outer;
	
	protected final String pictureName;
	protected final boolean forceSend;
	/**
	 * Starts at -1 and is the only non-final setting; it decides which of outer's send methods is
	 * used.
	 */
	protected long delay;
	protected final boolean saveLocal;
	protected final boolean notify;
	
	public SendPictureTask(MessagesActivity _outer, MessagesActivity _activity, String _pictureName, boolean _forceSend, boolean _saveLocal, boolean _notify) {
		super(_activity, false);
		this.outer = _outer;
		this.pictureName = _pictureName;
		this.forceSend = _forceSend;
		this.delay = -1;
		this.saveLocal = _saveLocal;
		this.notify = _notify;
	}

	protected Integer sendPicture(String... filenames){
        try {
        	// With a positive delay the default send is used. Otherwise sendImage receives the
        	// delay itself, so with the initial -1 it is called with -1.
        	if (delay > 0) {
        		outer.sendImageDefault(pictureName, forceSend, saveLocal, notify);
        	}
        	else {
        		outer.sendImage(pictureName, forceSend, delay, saveLocal, notify);
        	}
        } catch (Exception ex) {
        	Session.logError(MessagesActivity.logTag, "Error sending picture", ex);
        }
		return 0;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendPicture((String[])params);
	}

}
