/*
 * Runs a contact filter lookup on AsyncTask's background thread, then dismisses the filter's
 * progress dialog, if one is set, on the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.os.AsyncTask;

class ContactLookupTask extends AsyncTask 
{
	final AbbeyContactFilter filter;
	protected Context context;

	ContactLookupTask(AbbeyContactFilter abbeyContactFilter, Context context)
	{
		this.filter  = abbeyContactFilter;
		this.context = context;
	}

	protected Integer lookup(String... params) 
	{		
		String text  = params[0];

		// Do the lookup using the filter
		filter.scheduleFilter(text);

		return null;
	}

	protected void dismissProgress(Integer result) 
	{		
		if (filter.progressDialog != null) 
		{
			filter.progressDialog.dismiss();
		}

		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] arg0) 
	{		
		// The params must be a String[] with at least one entry; otherwise the cast or params[0]
		// throws.
		return lookup((String[])arg0);
	}

	@Override
	protected void onPostExecute(Object result) 
	{	
		dismissProgress((Integer)result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
