/*
 * Sends the current statistics log text as a RecordStatistics request and reduces the outcome to
 * OK or Error. StatisticsManager submits it to an executor and waits for the result with a
 * timeout.
 */
package com.peltadex.android.horizoncalllibrary.statistics;

import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import java.util.concurrent.Callable;

final class RecordStatisticsTask implements Callable{
	public ResponseStatus sendStatistics(){
		SimpleGroupAdminRequest r = new SimpleGroupAdminRequest(RequestType.RecordStatistics,StatisticsManager.log.toString());
		r.send();
		// A missing response counts as Error, just as an Error status does.
		if(r.getResponse() == null || r.getResponse().getStatus() == ResponseStatus.Error) {
			return ResponseStatus.Error;
		}
		return ResponseStatus.OK;
	}
	@Override
	public Object call(){
		return this.sendStatistics();
	}
}
