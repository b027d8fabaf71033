/*
 * Sends a document number through a SubmitDocumentId group-admin request, then sets registration
 * to activation mode and refreshes registration. DeviceActivationTask.submitDocumentId runs it on
 * an executor and does not read its result, which is always 200.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import java.util.concurrent.Callable;

final class DocumentSubmitTask implements Callable {

	private final String documentNumber;

	DocumentSubmitTask(final String docNumber) {
		documentNumber = docNumber;
	}

	public Integer submitDocument() {
		final SimpleGroupAdminRequest request = new SimpleGroupAdminRequest(RequestType.SubmitDocumentId, documentNumber);
		request.send();
		RegistrationTask.setRegistrationMode(ActionType.Activation);
		MainActivity.refreshRegistration();
		return 200;
	}

	@Override
	public Object call() {
		return submitDocument();
	}

}
