/*
 * Base for tasks that POST JSON over HTTPS and turn the outcome into an integer status code for
 * the UI. A subclass supplies buildRequestBody and parseObject/parseArray. doInBackground runs
 * runInBackground, then performRequest, sendRequest, postJson and parseReply, and performRequest
 * maps exceptions to negative codes. onPostExecute passes the code to dismissResult, which closes
 * this class's own progress dialog. The constructor also fills the static message strings from
 * resources, so every instance sees the texts of the most recently constructed task.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.support.HexEncoder;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestfulTask extends ActivityTask {

	/**
	 * Filled from string resources by each constructor; static so subclasses can use them when
	 * reporting a status code.
	 */
	public static String serverErrorText;
	public static String networkErrorText;
	public static String httpErrorText;
	public static String uriErrorText;
	public static String unknownErrorText;
	
	/**
	 * Fixed English texts, not loaded from resources like the fields above.
	 */
	public static String tooManyRequestsText = "too many requests (current limit - 1 request per ip every 30s)";
	public static String invalidFormatText = "invalid voucher code format (must be 16 characters) or walletID format, key wrong in JSON, or invalid JSON";
	public static String voucherNotFoundText = "This voucher doesn't exist, or could not be redeemed, or has been redeemed already";

	
	protected static String numberLabel;
	protected static String pinLabel ;
	protected static String activationSuccessText;
	protected static String registrationCompleteText;
	protected static String autoRegistrationCompleteText;
	protected static String usersFoundText;
	protected static boolean showProgress;
	/**
	 * Read once at class load through MainActivity.getInstance(), so that instance must exist
	 * before this class is first used. When true, sendRequest makes no network call and parseReply
	 * parses an empty object.
	 */
	protected final static boolean shrinkWrapped = MainActivity.getInstance().getResources().getBoolean(BooleanIds.isShrinkWrapped);

	private final String TAG = RestfulTask.class.getName();

    // Status codes returned to the UI from restful
    // Negative codes are errors
	// 200: Server success
	// -2: Server error
	// -1: network error
	// -4: URI error
	// -5: JSON error
	// -99: init value

	protected boolean sendArray = false;
	/**
	 * Makes parseReply call parseArray instead of parseObject.
	 */
	protected boolean replyIsArray = false;
	/**
	 * With this set, postJson returns text such as "404" and never reads the reply body.
	 */
	protected boolean returnStatusOnly = false;		// return only the HTTP status code as a string

	protected Activity activity;
	protected String path;
	protected String extra;
	protected String host;
	protected int port;
	
	/**
	 * A separate dialog from ActivityTask's progressDialog, which is never created here because
	 * the super call passes false.
	 */
	private ProgressDialog progressDialog2;

    public RestfulTask(Activity activity, String path, String extra, boolean showProgress){
		// Passing false means ActivityTask builds no dialog; this class shows and dismisses
		// progressDialog2 itself.
		super(activity, false);
    	this.activity = activity;
    	this.path = path;
    	this.extra = extra;
		// Static, so the newest task's setting applies to every task's show; dismiss follows the dialog's own state.
		RestfulTask.showProgress = showProgress;
		this.progressDialog2 = new ProgressDialog(activity);
		this.progressDialog2.setIndeterminate(true);
		this.progressDialog2.setMessage(activity.getResources().getString(StringResourceIds.Text_Please_Wait));

     	serverErrorText = activity.getString(StringResourceIds.Error_Server_Error);
     	networkErrorText = activity.getString(StringResourceIds.Error_Network_Error);
     	unknownErrorText = activity.getString(StringResourceIds.Error_Unknown_Error);
     	httpErrorText = "HTTP Error";
     	uriErrorText = "URI Error";
     	
     	numberLabel = getActivity().getString(StringResourceIds.Text_Number);
     	pinLabel = getActivity().getString(StringResourceIds.Text_PIN);
     	activationSuccessText = getActivity().getString(StringResourceIds.Text_Activation_Successful);
     	registrationCompleteText = getActivity().getString(StringResourceIds.Text_Registration_Complete);
     	autoRegistrationCompleteText  = getActivity().getString(StringResourceIds.Text_Auto_Registration_Complete);
    	usersFoundText = getActivity().getString(StringResourceIds.Text_Users_Found);
		// Host and port come from resources on each instance; a non-numeric port resource falls
		// back to 443, the HTTPS default.
		host = getActivity().getResources().getString(StringResourceIds.restful_host);
		try{
			port = Integer.parseInt(getActivity().getResources().getString(StringResourceIds.activation_port));
		}
		catch (Exception e){
			Session.logError(TAG, "Invalid actiavtion port number. Using default 443.", e);
			port = 443;
		}
	}

    /**
     * Builds an HTTP Basic value from the Speex instance's getData and getInfo: "Basic " plus
     * Base64 of "user:password", using the URL-safe alphabet (- and _ in place of + and /) without
     * line wrapping. For example, user "a" and password "b" give "Basic YTpi".
     */
    private String buildAuthHeader(){
    	
    	Speex speex1 = new Speex();
        String user=speex1.getData();
        String password=speex1.getInfo();
        String encoded=new String(Base64.encodeToString((user+":"+password).getBytes(),Base64.URL_SAFE | Base64.NO_WRAP));
        return "Basic "+encoded;

    }

	/**
	 * Turns exceptions from sendRequest into status codes: a bad URI gives -4, an I/O failure -1
	 * (or -2 when the message is "No Peer Certificate"), and a JSON failure -5.
	 * UnsupportedEncodingException and any other exception keep the initial -99. Otherwise it
	 * returns whatever parseReply produced.
	 */
	protected int performRequest(){
		int code = -99;
		try {
			code = this.sendRequest();
		} catch (URISyntaxException e1) {
			Session.logError(TAG, "Bad URL", e1);
			code = -4;
		} catch (UnsupportedEncodingException e) {
			Session.logError(TAG,"UnsupportedEncodingException", e);
		} catch (IOException e) {
			Session.logError(TAG, "IOException", e);
			code = ("No Peer Certificate".equalsIgnoreCase(e.getMessage())) ? -2 : -1;
		} catch (JSONException e) {
			Session.logError(TAG, "JSONExcpetion", e);
			code = -5;
		}
		catch (Exception e) {
			Session.logError(TAG, "Exception", e);
		}

		return code;

	}

	/**
	 * The args are not read; the request comes entirely from fields set in the constructor. The
	 * outer catch gives -99 if performRequest itself throws.
	 */
	protected Integer runInBackground(String... args) {
		
		Integer result = null;
		
		try{
			result = performRequest();
		}
		catch (Exception e){
			Session.logError(TAG, "AbstractRESTfulTask", e);
			result = -99;
		}

		return result;
	}


	protected abstract int parseObject(JSONObject object) throws JSONException;
	protected abstract int parseArray(JSONArray array) throws JSONException;
	
	/**
	 * Opens the connection as HttpsURLConnection, so the cast throws ClassCastException for a
	 * non-https URL. It writes the body as UTF-8, then reads the reply. Headers carry the default
	 * locale, JSON content types, Basic auth and a header built from stored settings. It returns
	 * the body joined into one string with line breaks dropped, or only the status code when
	 * returnStatusOnly is set.
	 */
	public String postJson(String urlStr, JSONArray objectToSend) throws IOException, JSONException{

		URL url = new URL(urlStr);
		
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

		conn.setAllowUserInteraction(false);
		conn.setInstanceFollowRedirects(true);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");

		String locale = Locale.getDefault().toString();
		
		// Send the whole array, or only its first object
		String jsonToSend = "";
		
		// When sendArray is false, only element 0 is sent; an empty array makes get(0) throw
		// JSONException, which performRequest maps to -5.
		if (sendArray){
			jsonToSend = objectToSend.toString();
		}
		else {
			jsonToSend = ((JSONObject) objectToSend.get(0)).toString();
		}

        int modelIndex = UserSettingsStore.getInt(SettingKey.DeviceID);
        long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
        long userPin = UserSettingsStore.getLong(SettingKey.UserPIN);

		// Semicolon-separated values: brand "B", device 3, extension 1001 and PIN 1234 give
		// "B;3;1001;1234".
		String header = Session.brandName + ";" + modelIndex + ";" + userExt + ";" + userPin;
		conn.setRequestProperty("Accept-Language", locale);
   		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Authorization", buildAuthHeader());
		conn.setRequestProperty("OHG-Custom", header);

		// The body must be written and the writer closed before getInputStream, because reading
		// the reply completes the request.
		OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");

		writer.write(jsonToSend);
		writer.close();

		String response = "";

		Session.logDebug(TAG, urlStr);
		Session.logDebug(TAG, objectToSend.toString());

		BufferedReader bufferedReader;
		try {
			// A 404 reply makes getInputStream throw FileNotFoundException, so the reader falls
			// back to the error stream.
			bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		
		}
		catch (FileNotFoundException e1){
			// Error responses are read from the error stream
			bufferedReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));  
		}

		
		if (!this.returnStatusOnly){

			StringBuffer buffer = new StringBuffer();
			String line = "";

			while ((line = bufferedReader.readLine()) != null) {
				buffer.append(line);
			}

			bufferedReader.close();
			conn.disconnect();
			response = buffer.toString();
			return response;
			
		}
		else{
			// Returns text such as "429"; callers turn it back into a number with
			// Integer.parseInt.
			return String.valueOf(conn.getResponseCode());
		}

	}
	
	
	/**
	 * Closes progressDialog2 only while the activity is alive and the dialog is showing, then runs
	 * ActivityTask.onPostExecute. Subclasses override this to react to the status code, calling
	 * super first.
	 */
	protected void dismissResult(Integer result){
		if (hasActivity() && !getActivity().isFinishing() && this.progressDialog2 != null && this.progressDialog2.isShowing()){
			this.progressDialog2.dismiss();
		}
		super.onPostExecute(result);
	}
	
	/**
	 * Safe to call from the background thread, because the dialog is posted to the UI thread;
	 * nothing is shown if the activity is gone or finishing.
	 */
	protected void showMessage(String text){
		if (!this.isActivityGone() && !getActivity().isFinishing()){
			activity.runOnUiThread(new ErrorDialogRunnable(this, text));
		}
	}
	
	/**
	 * Unless shrinkWrapped is set, a null or empty reply gives -2. When shrinkWrapped is set, the
	 * reply is ignored and parseObject gets an empty JSONObject. Otherwise replyIsArray picks
	 * parseArray or parseObject; malformed JSON throws JSONException, which performRequest maps to
	 * -5.
	 */
	protected int parseReply(String json) throws JSONException{
		if ((!shrinkWrapped && json == null) || (!shrinkWrapped && json.equalsIgnoreCase(""))){
			return -2; // error
		}
		else{
			return shrinkWrapped ? parseObject(new JSONObject()) :
				replyIsArray ? parseArray(new JSONArray(json)) : parseObject(new JSONObject(json)); 
		}
		
	}

	protected abstract JSONArray buildRequestBody() throws JSONException;
	
	protected int sendRequest() throws IOException, URISyntaxException, JSONException{		
		
		URI uri = new URI(
				"https",
				"",
				host,
				port,
				path,
				"",
				"");
		
		String response = "";
		JSONArray array = buildRequestBody();
		
        // In shrink-wrapped builds no request is sent and response stays "", which parseReply
        // handles without reading it.
        if (!shrinkWrapped){
        	response = this.postJson(uri.toASCIIString(), array);
        }

        Session.logDebug(TAG, "JSON reply" + response);

		return this.parseReply(response);

	}
	
	
    /**
     * Appends three stored longs, as 24 big-endian bytes (ByteBuffer's default order), to the
     * message bytes in the platform default charset. It hashes the result with SHA-512 and returns
     * "/sig/0x" followed by the HexEncoder text of the 64-byte digest.
     */
    protected String signRequest(String msg) {

    	MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-512");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	String output = null;
    	
    	if (md != null){
    		
    		byte input[] = msg.getBytes();
    				
    		long l1 = UserSettingsStore.getLong(SettingKey.TerminalPin1);
    		long l2 = UserSettingsStore.getLong(SettingKey.TerminalPin2);
    		long l3 = UserSettingsStore.getLong(SettingKey.TerminalPin3);
    		
    		// Convert to byte[]
    		ByteBuffer byteBuffer = ByteBuffer.allocate(24);
    		
    		byteBuffer.putLong(l1);
    		byteBuffer.putLong(l2);
    		byteBuffer.putLong(l3);
    		byte[] pin = byteBuffer.array();
    		
    		// Concat input + pin[]
    		byte[] combined = new byte[input.length + pin.length];

    		System.arraycopy(input,0,combined,        0,       input.length);
    		System.arraycopy(pin,0,combined, input.length, pin.length);
    		
    		// SHA512
    		md.update(combined);
    		byte digest[] = md.digest();    		
    		
    		output = new String(HexEncoder.encode(digest));

    	}
    	return "/sig/0x" + output;
    }
    


	@Override
	protected Object doInBackground(Object[] params) {
		// Bridges the raw AsyncTask signature to runInBackground; the Integer it returns reaches
		// onPostExecute.
		return runInBackground((String [])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground always returns runInBackground's Integer.
		dismissResult((Integer)result);

	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Unlike ActivityTask, this checks the strong activity field rather than the weak
		// reference.
		if (this.activity != null && !this.activity.isFinishing() && this.progressDialog2 != null && showProgress){
			this.progressDialog2.show();
		}
	}
}
