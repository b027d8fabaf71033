/*
 * Checks a registration code as a PIN for a phone number with a VerifyPin group-admin request, run
 * by DeviceActivationTask.isPinValid on an executor thread. call returns the first response line,
 * or "No Response" when there is no response, no line list or an empty one, and isPinValid treats
 * only "Valid" as success.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import java.util.concurrent.Callable;

class PinVerifyTask implements Callable {
    private final DeviceActivationTask owner;
    private final long phoneNumber;
    private final String registrationCode;

    PinVerifyTask(final DeviceActivationTask owner, final long phoneNumber, final String registrationCode) {
        this.owner = owner;
        this.phoneNumber = phoneNumber;
        this.registrationCode = registrationCode;
    }

    public String verifyPin()  {
        String pinVerifyStatus;
        // The phone number is sent as its decimal string, so 0 is sent as "0".
        final SimpleGroupAdminRequest request = new SimpleGroupAdminRequest(RequestType.VerifyPin, String.valueOf(phoneNumber), registrationCode);
        request.send();
        if ((request.getResponse() == null) || (request.getResponse().getLines() == null) || (request.getResponse().getLines().size() <= 0)) {
            pinVerifyStatus = "No Response";
        } else {
            pinVerifyStatus = (String) request.getResponse().getLines().get(0);
        }
        return pinVerifyStatus;
    }

    @Override
    public Object call() {
        return verifyPin();
    }
}
