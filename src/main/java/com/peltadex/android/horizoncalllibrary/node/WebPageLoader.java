package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;
import android.webkit.WebView;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A web page loader that returns the HTML on load complete or error.
 */

public class WebPageLoader
{


	public static String serverErrorText;
	public static String networkErrorText;
	public static String httpErrorText;
	public static String uriErrorText;

	public static String wrongPinText;
	public static String invalidTokenText;
	public static String tokenExpiredText;
	public static String noTokenText;
	public static String unknownErrorText;

	protected static String okText;
	protected static String numberText;
	protected static String pinText;
	protected static String activationSuccessfulText;

	final static String logTag = WebPageLoader.class.getName();

	protected WebView webView = null;
	protected Activity activity;
	protected URI uri;

	/**
	 * Each new loader overwrites the shared static texts with strings from this activity's
	 * resources, so the last one created wins.
	 */
	public WebPageLoader(Activity activity, URI uri)
	{
		this.activity = activity;
		this.uri = uri;
		serverErrorText = activity.getString(StringResourceIds.Error_Server_Error);
		networkErrorText = activity.getString(StringResourceIds.Error_Network_Error);
		wrongPinText = activity.getString(StringResourceIds.Error_Wrong_PIN);
		invalidTokenText = activity.getString(StringResourceIds.Error_Invalid_Token);
		tokenExpiredText = activity.getString(StringResourceIds.Error_Token_Expired);
		noTokenText = activity.getString(StringResourceIds.Error_No_Token);
		unknownErrorText = activity.getString(StringResourceIds.Error_Unknown_Error);
		httpErrorText = "HTTP Error";
		uriErrorText = "URI Error";

		okText = activity.getString(StringResourceIds.Text_OK);
		numberText = activity.getString(StringResourceIds.Text_Number);
		pinText = activity.getString(StringResourceIds.Text_PIN);
		activationSuccessfulText = activity.getString(StringResourceIds.Text_Activation_Successful);
	}

	protected void onStart()
	{

	}

	protected void onError(String errorMessage)
	{

	}

	/**
	 * The page's text once it has loaded, as the HTMLOUT bridge returns it.
	 */
	protected void handleResponse(String response)
	{
		onResponse(response);
	}

	protected void onResponse(String response)
	{

	}

	/**
	 * A new WebView is created on every call, and stopLoading acts only on the most recent one.
	 */
	public void loadUrl(Map<String, String> headers)
	{
		this.webView = new WebView(activity);

		String locale = Locale.getDefault().toString();

		Map<String, String> tmpHeaders = new HashMap<String, String>();
		tmpHeaders.put("Content-Type", "text/plain; charset=utf-8");
		tmpHeaders.put("Accept-Language", locale);

		// Caller headers are added after the defaults, so they replace Content-Type or
		// Accept-Language when the same key is given.
		if (headers != null) { tmpHeaders.putAll(headers); }

		// The page load is posted to the UI thread, because the WebView is configured and loaded
		// there.
		activity.runOnUiThread(new WebLoadTask(this, tmpHeaders));
	}

	public void stopLoading()
	{
		if (this.webView != null)
		{
			this.webView.stopLoading();
		}
	}

	public boolean showAlert(String message)
	{
		boolean result = false;

		// No dialog is shown if the activity is null or finishing; the return value says whether
		// one was shown.
		if (activity != null && !activity.isFinishing())
		{
			MessageDialog messageDialog = new MessageDialog(activity, "", message);
			messageDialog.show();
			result = true;
		}

		return result;
	}

}
