/*
 * POSTs a request body to a wallet URL on a background thread and hands the result to a
 * WalletResultListener. The constructor builds a progress dialog, and onPreExecute shows it while
 * the activity is alive. doInBackground runs sendRequest, and onPostExecute passes the
 * WalletResponse to handleResult, which dismisses the dialog and calls the listener. On
 * cancellation, onCancelled() reports a response flagged as cancelled.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class WalletVerifyTask extends SafeAsyncTask {
	/**
	 * Held weakly; it is only read in onPreExecute to check that the activity still exists and is
	 * not finishing.
	 */
	protected WeakReference<Activity> activityRef;
	protected ProgressDialog progressDialog;
	private String url;
	/**
	 * Stays -1, with responseBody null, when the request fails with an exception; WalletResponse
	 * then skips parsing.
	 */
	private int responseCode = -1;
	private String responseBody = null;
	private String requestBody;
	private WalletResultListener listener;

	public WalletVerifyTask(Activity activity, String url, String requestBody, WalletResultListener listener) {
		activityRef = new WeakReference<Activity>(activity);
		this.url = url;
		this.requestBody = requestBody;
		this.listener = listener;
		// The dialog is created with the activity directly, so the constructor needs a live
		// activity even though later checks go through the weak reference.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(StringResourceIds.Text_Verifying_Wallet);
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	protected WalletResponse sendRequest(String... arg) {
		try {
			URL mURL = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) mURL.openConnection();
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().toString());

			OutputStreamWriter wr = new OutputStreamWriter(
				urlConnection.getOutputStream(), "UTF-8");
			wr.write(requestBody);  
			wr.close();  

			BufferedReader rd;
			// HttpURLConnection throws FileNotFoundException from getInputStream for statuses such
			// as 404. In that case the error stream, or an empty reader when there is none, is
			// read instead, so the body still reaches the listener.
			try {
				rd = new BufferedReader(
				    new InputStreamReader(urlConnection.getInputStream()));
			} catch (FileNotFoundException e)
			{
				InputStream errorStream = urlConnection.getErrorStream();
				rd = new BufferedReader(errorStream != null
					? new InputStreamReader(errorStream) : new StringReader(""));
			}

			int statusCode = urlConnection.getResponseCode();

			StringBuffer buffer = new StringBuffer();
			String line;

			// Lines are joined without separators, so a multi-line body arrives as one line.
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}

			rd.close();           
			urlConnection.disconnect();
			responseCode = statusCode;
			responseBody = buffer.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new WalletResponse(responseCode, responseBody, false);
	}
	
	protected void handleResult(WalletResponse result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (listener != null) {
			listener.onResult(result);
		}
	}

	protected void reportProgress(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	protected void handleCancelled(WalletResponse result) {
		super.onCancelled(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendRequest((String[]) params);
	}
	
	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
		// The cancelled response reuses whatever code and body the background request stored, but
		// WalletResponse does not parse them because the cancelled flag is set.
		if (listener != null) {
			WalletResponse response = new WalletResponse(responseCode, responseBody, true);
			listener.onResult(response);
		}
	}

	@Override
	protected void onCancelled(Object result) {
		handleCancelled((WalletResponse) result);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((WalletResponse) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Integer[]) values);
	}
}
