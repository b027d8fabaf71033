/*
 * Redeems a voucher code. It builds a one-object JSON body from stored settings and the code, and
 * posts it to a top-up host and endpoint read from resources. Because returnStatusOnly is set,
 * sendRequest reads only the HTTP status and maps 200, 400, 404, 429 and 500 to 200, -400, -404,
 * -429 and -2, with anything else giving -99. dismissResult then shows a matching message dialog.
 * addCredit updates the account balance and signals VoucherTopUpActivity's handlers.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.VoucherTopUpActivity;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpTask extends RestfulTask{

	private final String TAG3 = RegisterTask.class.getName();

	/**
	 * Shared by all instances; holds the latest server message or success text and is the fallback
	 * text in dismissResult.
	 */
	protected static String lastMessage = Strings.defaultMessage;
	/**
	 * Both are read at class load through MainActivity.getInstance(), so that instance must exist
	 * before TopUpTask is first used.
	 */
	protected final static String endpoint = MainActivity.getInstance().getResources().getString(StringResourceIds.topup_endpoint); 
	protected final static String host3  = MainActivity.getInstance().getResources().getString(StringResourceIds.topup_host); 

	/**
	 * Static, so each constructor overwrites it; buildRequestBody always uses the code of the most
	 * recently constructed task.
	 */
	protected static String voucherCode = "";  

	/**
	 * Passes the endpoint as the path and always requests the progress dialog; with sendArray
	 * false, only the single body object is posted.
	 */
	public TopUpTask(Activity activity, String code){
		super(activity, endpoint, null, true);
		voucherCode = code;
		this.returnStatusOnly = true;
		sendArray = false;
	}

	

	@Override
	@SneakyThrows
	protected int parseArray(JSONArray reply) {

		// Each element goes to parseObject; its return code is discarded and 200 is returned in
		// every case.
		for (int i = 0; i < reply.length(); i++){

			Map<String, String> item = new HashMap<String, String>();

			parseObject(reply.getJSONObject(i));

		}

		return 200;

	}

	/**
	 * A missing "Result" throws JSONException, which SneakyThrows rethrows unchecked. "Value" must
	 * be a Double object: a whole number such as 5 comes back as an Integer, so the cast fails,
	 * the catch logs it, and denom stays 0. Success adds credit and shows the message. A failure
	 * returns -2 if there is no message, otherwise it shows the message and returns 200.
	 */
	@Override
	@SneakyThrows
	protected int parseObject(JSONObject reply) {

		// The server replied, is it a success?
    	String result = (String)reply.get("Result");
    	float denom = 0.00F;
    	try {
    		lastMessage = (String)reply.get("Message");
    		double value = ((Double) reply.get("Value")).doubleValue();
    		denom = Float.parseFloat(Double.toString(value));
    	}
    	catch (Exception e){
    		Session.logError(TAG3, "Null message or invalid denomination", e);	    		
    	}
    	
    	// Result: Success, Failure
    	if (result.equalsIgnoreCase("Success")){
    		addCredit(denom);
    		showMessage(lastMessage);
    	}
    	else { // Failure or null or invalid
    		if (lastMessage == null){
    			return -2; // error
    		}
    		else{
    			showMessage(lastMessage);
    		}
    	}

	    return 200;

	}
	
	
	/**
	 * setBalance is given the new total times 100; for example, a balance of 5.0 plus 10.0 passes
	 * 1500.0. The balance text goes to errorHandler, then an empty message goes to resultHandler.
	 */
	protected void addCredit(float added){
		Message msg = new Message();

    	float total = CallSignaling.userAccount.getBalance() + added;
    	CallSignaling.userAccount.setBalance(total*100);
    	msg.obj = CallSignaling.userAccount.getBalanceText();
    	VoucherTopUpActivity.errorHandler.sendMessage(msg);

    	notifyTopUpComplete();

	}



	/**
	 * After super closes the progress dialog, the code picks the text. 200 overwrites lastMessage
	 * with the resource response text; -2 and -1 use the server and network texts; -400, -404 and
	 * -429 use their resource texts; any other code reuses lastMessage.
	 */
	@Override
	protected void dismissResult(Integer result) {
		super.dismissResult(result);

    	String tooManyRequests = activity.getResources().getString(StringResourceIds.Text_TopUp_Error_429);
    	String notFound = activity.getResources().getString(StringResourceIds.Text_TopUp_Error_404);
    	String badRequest = activity.getResources().getString(StringResourceIds.Text_TopUp_Error_400);

    	// Like the others, this branch checks the activity, so a finishing activity gets no
    	// dialog.
    	if (result.intValue() == 200){
			lastMessage = activity.getResources().getString(StringResourceIds.Text_TopUp_Text_Response);
			if (activity != null && !activity.isFinishing()){
				new MessageDialog(activity, "", lastMessage).show();
			}
    	}
		else if (result.intValue() == -2){
			if (activity != null && !activity.isFinishing()){
				new MessageDialog(activity, "", serverErrorText).show();
			}
		}
		else if (result.intValue() == -1){
			if (activity != null && !activity.isFinishing()){
				new MessageDialog(activity, "", networkErrorText).show();
			}
		}
		else if (result.intValue() == -400){
			if (activity != null && !activity.isFinishing()){
				new MessageDialog(activity, "", badRequest).show();
			}
		}
		else if (result.intValue() == -404){
			if (activity != null && !activity.isFinishing()){
				new MessageDialog(activity, "", notFound).show();
			}
		}
		else if (result.intValue() == -429){
			if (activity != null && !activity.isFinishing()){
				new MessageDialog(activity, "", tooManyRequests).show();
			}
		}
		else{
			if (activity != null && !activity.isFinishing()){
				new MessageDialog(activity, "", lastMessage).show();
			}
		}

	}


	/**
	 * Wraps the single object in an array because postJson takes a JSONArray; walletId comes from
	 * the DocumentNumber setting.
	 */
	@Override
	protected JSONArray buildRequestBody() throws JSONException {
		String terminalID = UserSettingsStore.getString(SettingKey.TerminalID );
		long userExt = UserSettingsStore.getLong(SettingKey.UserExt );
		String documentNumber = UserSettingsStore.getString(SettingKey.DocumentNumber);
		
		JSONObject result = new JSONObject();
		
    	result.put("code", voucherCode);
		result.put("walletId", documentNumber);
    	result.put("userExt", userExt);
    	result.put("terminalId", terminalID);

		JSONArray array = new JSONArray();
    	array.put(result);		
		
		return array;
	}
	
    @Override
    protected int sendRequest() throws IOException, URISyntaxException, JSONException{
    	
		URI uri = new URI(
				"https",
				host3,
				path,
				null,
				null);

		
		String response = "";
		JSONArray array = buildRequestBody();
		
        if (!shrinkWrapped){
        	response = this.postJson(uri.toASCIIString(), array);
        }

        Session.logDebug(TAG3, "JSON reply" + response);

        // The response is status text such as "404", which maps to -404. In shrink-wrapped builds
        // response stays "", so parseInt throws NumberFormatException and performRequest returns
        // -99.
        int returnCode = Integer.parseInt(response);
        
        return (returnCode == 429) ? -429 :
        	   (returnCode == 400) ? -400 :
        		(returnCode == 404) ? -404 :
        		 (returnCode == 500) ? -2 :
        		  (returnCode == 200) ? 200 :
        		  	-99;

	}

	protected void notifyTopUpComplete(){

    	Message msg = new Message();
	    VoucherTopUpActivity.resultHandler.sendMessage(msg);

	}

    /**
     * Sends the code straight to TopUpTask's dismissResult, the same path as RestfulTask's
     * onPostExecute.
     */
    @Override
	protected void onPostExecute(Object result) {
      dismissResult((Integer) result);
    }
	

}
