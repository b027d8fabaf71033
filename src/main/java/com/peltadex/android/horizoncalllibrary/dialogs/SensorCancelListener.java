/*
 * Cancel listener for AdvertDialog that unregisters the advert from the shared sensor manager, so
 * proximity events stop once the dialog is cancelled; both fields receive the same dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.content.DialogInterface;

class SensorCancelListener implements DialogInterface.OnCancelListener
{
    
    final AdvertDialog dialog;
    final AdvertDialog advert;
    
    SensorCancelListener(AdvertDialog dialog, AdvertDialog advert)
    {
	this.dialog = dialog;
	this.advert = advert;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
	if(AdvertDialog.sensorManager!=null)
	{
	    AdvertDialog.sensorManager.unregisterListener(advert);
	}
    }
}
