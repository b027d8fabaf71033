package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.Digests;
import com.peltadex.android.horizoncalllibrary.support.HexEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRestfulTask extends ActivityTask 
{
	private final String TAG = AbstractRestfulTask.class.getName();


	/**
	 * These texts are static and shared by every instance, so each constructor with a non-null
	 * activity overwrites them with the texts of the most recently built task.
	 */
	public static String serverErrorText;
	public static String networkErrorText;
	public static String unknownErrorText;
	protected static String usersFoundText;

	protected static String numberLabel;
	protected static String pinLabel;
	protected static String activationSuccessText;
	protected static String registrationCompleteText;
	protected static String autoRegistrationCompleteText;
	public static String httpErrorLabel;
	public static String uriErrorLabel;
	
	/**
	 * Segment prefixes that buildUrlPath joins with their values, so each key sits between slashes
	 * ahead of its value.
	 */
	protected static String userExtPath = "/userext/";
	protected static String languagePath = "/language/";
	protected static String protocolVersionPath = "/protocolversion/";
	protected static String appVersionPath = "/appversion/";
	protected static String genamePath = "/gename/";
	protected static String terminalIdPath = "/terminalid/";
	protected static String signaturePath = "/signature/";

	protected String host;
	protected String jsonApiHost;
	protected int port;

	ProgressDialog progressDialog3;

	protected boolean showProgress;
	protected boolean cancelRequested = false;
	/**
	 * Makes parseResponse use handleArray instead of handleObject; it stays false unless a
	 * subclass sets it.
	 */
	protected boolean isArrayResponse = false;
	public Activity activity; 
	
	public AbstractRestfulTask(Activity activity, boolean showProgress)
	{
		super(activity, false);
		this.activity = activity;
		this.showProgress = showProgress;
		
		// With a null activity none of this runs, so host and jsonApiHost stay null and the static
		// texts keep their earlier values.
		if(activity != null)
		{
			try
			{
				// Runs ProgressDialogInitializer on the UI thread; onPreExecute and showResult
				// check progressDialog3 for null before using it.
				activity.runOnUiThread(new ProgressDialogInitializer(this, activity));
				serverErrorText = activity.getString(StringResourceIds.Error_Server_Error);
				networkErrorText = activity.getString(StringResourceIds.Error_Network_Error);
				unknownErrorText = activity.getString(StringResourceIds.Error_Unknown_Error);
				numberLabel = getActivity().getString(StringResourceIds.Text_Number);
				pinLabel = getActivity().getString(StringResourceIds.Text_PIN);
				activationSuccessText = getActivity().getString(StringResourceIds.Text_Activation_Successful);
				registrationCompleteText = getActivity().getString(StringResourceIds.Text_Registration_Complete);
				autoRegistrationCompleteText = getActivity().getString(StringResourceIds.Text_Auto_Registration_Complete);
				usersFoundText = getActivity().getString(StringResourceIds.Text_Users_Found);
				
				this.host = this.getActivity().getResources().getString(StringResourceIds.media_server);
				this.jsonApiHost = this.getActivity().getResources().getString(StringResourceIds.JsonAPI_server);
			}
			catch(Exception errorr)
			{
				// Any failure while loading resources turns off the progress dialog, so
				// onPreExecute will not try to show it.
				this.showProgress = false;
			}
		}
		
		httpErrorLabel = "HTTP Error";
		uriErrorLabel = "URI Error";
		try{
			
			String tmpPort = Session.activationPort;
			port = 80;
		}
		catch(Exception error)
		{
			Session.logError(TAG, "Invalid actiavtion port number. Using default 443.", error);
			port = 443;
		}
	}
	
	/**
	 * Maps the outcome of fetchAndParse to a status: its own result on success, -4 for a malformed
	 * URI, -5 for invalid JSON, and -99 for an unsupported encoding or any other exception,
	 * including the IOException that HttpURLConnection throws for error responses.
	 */
	protected int executeRequest()
	{
		int status = -99;
		try 
		{
			status = fetchAndParse();
		} 
		catch (URISyntaxException e) 
		{
			Session.logError(TAG, "Bad URL: " + e);
			status = -4;
		}
		catch (UnsupportedEncodingException e) 
		{
			Session.logError(TAG, "UnsupportedEncodingException: " + e);
		}
		catch (JSONException e)
		{
			//Invalid JSON received
			Session.logError(TAG, "JSONExcpetion: " + e);
			status = -5;
		}
		catch (Exception e) 
		{
			Session.logError(TAG, "Exception: " + e);
		}

		return status;
	}

	protected abstract int handleArray(JSONArray arr) throws JSONException;
	protected abstract int handleObject(JSONObject obj) throws JSONException;
	
	/**
	 * Returns the status from executeRequest; the -99 fallback covers only exceptions that escape
	 * it.
	 */
	protected Integer runInBackground(String ... params) 
	{
		Integer result = null;
		try
		{
			result = executeRequest();
		}
		catch(Exception error)
		{
			Session.logError(TAG, "AbstractRESTfulTask", error);
			result = -99;
		}
		return result;
	}

	/**
	 * Sends a blocking GET and returns the whole body as one string. readLine drops line
	 * terminators, so a multi-line JSON reply is joined without newlines, which JSON parsing
	 * accepts. Connection and read failures pass to the caller.
	 */
	public String fetchUrl(String urlStr) throws 
	MalformedURLException, 
	IOException
	{
		String result = "";
		URL requestUrl = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
		connection.setAllowUserInteraction(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestMethod("GET");
		String contentType = "application/json";
		
		//language   -> get the current language and country (US, ES, etc.)
		
		String deviceLanguage = Locale.getDefault().toString();
		
		//deviceId -> stored device identifier
		int deviceId = UserSettingsStore.getInt(SettingKey.DeviceID);

		//userExt -> User's phone number
		long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
		
		//userPin -> User's PIN
		long userPin = UserSettingsStore.getLong(SettingKey.UserPIN);
		
		// Semicolon-separated values for the OHG-Custom header; device id 42, extension 12345 and
		// PIN 6789 give brand;42;12345;6789.
		String customHeader = Session.brandName + ";" + deviceId + ";" + userExt + ";" + userPin;
		
		connection.setRequestProperty("Accept-Language", deviceLanguage);
		connection.setRequestProperty("Accept", contentType);
		connection.setRequestProperty("Content-Type", contentType);
		connection.setRequestProperty("OHG-Custom", customHeader);
		
		// getInputStream sends the request, so every header above must be set before this call.
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();
	 
		while ((inputLine = in.readLine()) != null) 
		{
			response.append(inputLine);
		}
		
		in.close();
		connection.disconnect();
		
		result = response.toString();
		
		return result;
	}

	protected void showResult(Integer result)
	{
		// The dialog is dismissed only while the activity is alive and not finishing, so its
		// window is not touched during teardown.
		if(hasActivity() && !getActivity().isFinishing())
		{
			if(progressDialog3 != null && showProgress)
			{
				progressDialog3.dismiss();
			}
		}
		super.onPostExecute(result);

	}
	

	/**
	 * Builds the path from stored and session values. Extension 12345 and locale en_US give
	 * /userext/12345/language/en_US/protocolversion/33754625/appversion/..., ending with the brand
	 * name and terminal id.
	 */
	protected String buildUrlPath()
	{
		long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
		String deviceLanguage = Locale.getDefault().toString();
		String portocolVersion = String.valueOf(33754625);
		String appVersion = Session.appVersion;
		String genName = Session.brandName;
		String terminalId = UserSettingsStore.getString(SettingKey.TerminalID);
		String urlPath = "";
		
		 urlPath = userExtPath + userExt + 
				languagePath + deviceLanguage + 
				protocolVersionPath + portocolVersion + 
				appVersionPath + appVersion + 
				genamePath + genName + 
				terminalIdPath + terminalId;
		
		return urlPath;
	}

	/**
	 * Hex-encodes a SHA-256 digest that Digests computes from the path, the three terminal PINs
	 * and the user PIN. If SHA-256 is unavailable it logs the error and returns an empty string.
	 */
	protected String signRequest(String urlPath)
	{
		String signature = "";
		long terminalPin1 = UserSettingsStore.getLong(SettingKey.TerminalPin1);
		long terminalPin2 = UserSettingsStore.getLong(SettingKey.TerminalPin2);
		long terminalPin3 = UserSettingsStore.getLong(SettingKey.TerminalPin3);
		long userPin = UserSettingsStore.getLong(SettingKey.UserPIN);
		try 
		{
			byte[] hashedData = Digests.hashStringWithAlgorithm(urlPath, terminalPin1, terminalPin2, terminalPin3, userPin, "SHA-256");
			
			signature = HexEncoder.encode(hashedData);
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Session.logError(TAG, "Unable to sign request", e);
		}
		return signature;
	}

	/**
	 * Returns -2 for a null or empty body and otherwise the status from the handler. Text that is
	 * not valid JSON, including whitespace only, throws JSONException, which executeRequest maps
	 * to -5. The initial 500 is always overwritten.
	 */
	protected int parseResponse(String response) throws JSONException 
	{
		int status = 500;
		//If we received a JSON response and it is not the empty string
		if(response != null && !response.equalsIgnoreCase("")) 
		{
			if(isArrayResponse)
			{
				status = handleArray(new JSONArray(response));
			}
			else
			{
				status = handleObject(new JSONObject(response));
			}
		}
		else
		{
			status = -2;
		}

		return status;
		
	}

	
	protected abstract String getEndpointPath();
	
	protected int fetchAndParse() throws URISyntaxException, JSONException, IOException
	{
		String urlString = getEndpointPath();
		urlString = "http://" + host + urlString;
		URI requestUri = new URI(urlString);
		// toASCIIString percent-encodes any non-ASCII characters so that URL accepts the string.
		String response = fetchUrl(requestUri.toASCIIString());
		return parseResponse(response);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// execute() with no arguments hands an Object[], which a cast to String[] refuses
		return runInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		// Shows the dialog before the background work starts; this is skipped if resource loading
		// failed or no dialog was created.
		super.onPreExecute();
		if(progressDialog3 != null && showProgress)
			progressDialog3.show();
	}



}
