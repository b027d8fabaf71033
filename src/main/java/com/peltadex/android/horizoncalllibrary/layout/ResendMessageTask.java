/*
 * Finds the device location through LocationFinderTask, then acts on outer according to the
 * Integer result. The retry flag given at construction is passed on when a location is sent.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.asynctask.LocationFinderTask;

public class ResendMessageTask extends LocationFinderTask {

	final MessagesActivity outer;
	protected boolean retry;
	public ResendMessageTask(MessagesActivity _outer, MessagesActivity _activity, boolean _retry) {
		super(_activity);
		this.outer = _outer;
		this.retry = _retry;
	}
	
	@Override
	protected void handleResult(Integer result) {
		// Updates are stopped first, whatever the outcome. Then -1 shows an error alert, 1 sends
		// the location, 0 reports it unavailable, and any other value does nothing more.
		stopUpdates();
        if (result == -1) {
        	MainActivity.showAlert(outer, Strings.LocationErrorTitle, Strings.LocationErrorMessage);
        } else if (result == 1) {
        	outer.sendLocation(latitude, longitude, zoomLevel, defaultMessage, retry);
        } else if (result == 0) {
        	MainActivity.showMessage(outer, Strings.LocationUnavailableMessage);
        }        	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Integer)result);
	}

}
