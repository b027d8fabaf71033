/*
 * Sends a purchase token to a server for validation and applies the reply. All the work happens in
 * the constructor, which picks one of two transports. With enable_static_resource set, it POSTs a
 * JSON body signed by computeSignature and parses the reply on the calling thread. Otherwise it
 * builds a signed query URI and passes it to ReceiptValidationTask, whose handleResponse applies
 * the same reply rules. In both cases handleOk and handleError act on a comma-separated reply. The
 * HasPendingGooglePurchases setting stays true on every path except handleOk, which clears it.
 */
package com.peltadex.android.horizoncalllibrary.billing;

import android.app.Activity;
import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.Digests;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.support.HexEncoder;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class PurchaseValidator {

	protected final Activity activity;
	protected final String productId;
	protected final String token;

	private static final String TAG = (ReceiptValidationTask.class.getName());

	public PurchaseValidator(final Activity activity, final String productId, final String token) {
	    this.activity = activity;
	    this.productId = productId;
	    this.token = token;

	    final String packageName = Session.packageName;
	    final long ext = UserSettingsStore.getLong(SettingKey.UserExt);
	    final String terminalId = UserSettingsStore.getString(SettingKey.TerminalID);
	    final String deviceId = UserSettingsStore.getString(SettingKey.DeviceID);
	    final String PIN = UserSettingsStore.getString(SettingKey.UserPIN);
	    final String cli = String.valueOf(ext);
	    final String lang = Locale.getDefault().toString();
	    final String host = activity.getResources().getString(StringResourceIds.activation_host);
	    final String page = activity.getResources().getString(StringResourceIds.validate_receipt_page);
	    final long pin1 = UserSettingsStore.getLong(SettingKey.TerminalPin1);
	    final long pin2 = UserSettingsStore.getLong(SettingKey.TerminalPin2);
	    final long pin3 = UserSettingsStore.getLong(SettingKey.TerminalPin3);

	    if (activity.getResources().getBoolean(BooleanIds.enable_static_resource)) {
	        try {
	        // The resource path is appended to restful_host on an explicit port 443.
	        String staticResource = "https://" +
	                activity.getResources().getString(StringResourceIds.restful_host) + ":443" +
	                activity.getResources().getString(StringResourceIds.iap_resource);
	        // The JSON is assembled by string concatenation. The signature covers cli,
	        // packageName, productId, token, lang, "APK" and terminalId joined with no separators.
	        // cli is not in the body; it travels in the OHG-Custom header instead.
	        String content = "{" + "\"packageName" + "\" : \"" + packageName + "\"" + "," +
					             "\"productId" + "\" : \"" + productId + "\"" + "," +
					             "\"token" + "\" : \"" + token + "\"" + "," +
					             "\"language" + "\" : \"" + lang + "\"" + "," +
					             "\"deviceType\" : \"APK\",\"terminalId\" : " + "\"" + terminalId + "\"" + "," +
					             "\"signature\" : \"" + computeSignature(cli + packageName + productId + token + lang + "APK" + terminalId) + "\"" +
                             "}";
	        URL url = new URL(staticResource);
	        HttpsURLConnection c = (HttpsURLConnection)url.openConnection();
	        c.setAllowUserInteraction(false);
	        c.setInstanceFollowRedirects(true);
	        c.setDoInput(true);
	        c.setDoOutput(true);
	        c.setRequestMethod("POST");
	        // Custom header in the form brand;deviceId;cli;PIN.
	        final String customHeaderField = Session.brandName + ";" + deviceId + ";" + cli + ";" + PIN;
	        Speex speex = new Speex();
	        // Basic credentials from the two Speex values joined by a colon. Flag 10 is
	        // Base64.URL_SAFE combined with Base64.NO_WRAP, so the header has no line breaks.
	        final String s = "Basic " + Base64.encodeToString((speex.getData() + ":" + speex.getInfo()).getBytes(), 10);
	        c.setRequestProperty("Accept-Language", lang);
	        c.setRequestProperty("Authorization", s);
	        c.setRequestProperty("OHG-Custom", customHeaderField);
	        OutputStreamWriter outWriter = new OutputStreamWriter(c.getOutputStream(), "UTF-8");
	        outWriter.write(content);
	        outWriter.close();
	        BufferedReader r;
            // A non-200 reply is read from the error stream, so error bodies reach the same
            // parser. Lines are joined with no separators.
            if (c.getResponseCode()== 200 ) {
                r = new BufferedReader(new InputStreamReader( c.getInputStream() ) );
            } else {
                r = new BufferedReader(new InputStreamReader( c.getErrorStream() ) );
            }
            StringBuffer total = new StringBuffer();
            String reply;
            while ((reply = r.readLine() ) != null) {
                total.append(reply);
            }
            r.close();
            c.disconnect();

            if (StringUtils.isNotEmpty(total.toString())) {
                // The reply is split on commas with the status first. For example, "OK,Done,1500"
                // goes to handleOk. A reply with no comma is treated as invalid.
                final String[] a = total.toString().split(",");
                if (a.length > 1) {
                    final String status = a[0];
                    if (status.equalsIgnoreCase("OK"))
                        handleOk(a);
                    else if (status.equalsIgnoreCase("ERROR"))
                        handleError(a);
                    else {
                        UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
                        MainActivity.showMessage(activity, "Process purchase failed");
                    }
                }
                else {
                    UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
                    MainActivity.showMessage(activity, "Invalid reply from server");
                }
            }
            else {
                UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
                MainActivity.showMessage(activity, "No reply from server");
            }
            // The return ends the constructor on the POST path. The IO exceptions caught below
            // only print a stack trace and leave the pending flag unchanged.
            return;
	        }
	        catch (UnsupportedEncodingException uee) {
	            uee.printStackTrace();
	        } catch (ProtocolException pe) {
	            pe.printStackTrace();
	        } catch (MalformedURLException mue) {
	            mue.printStackTrace();
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	        }
	    } else {
	        // The query is in plain text. The signature below covers it with a leading "?", so the
	        // text signed is the query exactly as it appears after the path.
	        final String query = "packageName=" + packageName + "&" +
	                "productId=" + productId + "&" +
	                "token=" + token + "&" +
	                "cli=" + cli + "&" +
	                "lang=" + lang + "&" +
	                "deviceType=APK" + "&" +
	                "terminalId=" + terminalId;

	        URI uri;
	        try {
	            final String sig = HexEncoder.encode( Digests.hashString( "?" + query, pin1, pin2, pin3 ) );
	            final String queryWithSig = query + "&sig=" + sig;

	            // Newlines are stripped from the query before the URI is built.
	            uri = new URI("https", "", host, 443, page, queryWithSig.replaceAll("\n", ""), "");
	            final HashMap<String, String> h = new HashMap<String, String>();
	            h.put("packageName", packageName);
	            h.put("productId ", productId);
	            h.put("token ", token);
	            h.put("cli ", cli);
	            h.put("lang", lang);
	            h.put("deviceType", "APK");
	            h.put("terminalId", terminalId);
	            h.put("sig", sig);
	            // Marked pending before the asynchronous request starts. Only handleOk, reached
	            // through ReceiptValidationTask, clears it.
	            UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
	            final ReceiptValidationTask r = new ReceiptValidationTask(this, activity, uri);
	            r.loadUrl(h);
	        } catch (URISyntaxException e) {
	            Session.logError(TAG, "Invalid URI", e);
	        } catch (NoSuchAlgorithmException e) {
	        }
	    }
	}

    /**
     * Appends the three terminal pins to the UTF bytes of s, as three 8-byte big-endian longs
     * (ByteBuffer's default order), then hashes with SHA-512 and returns hex with a "0x" prefix.
     * For example, a 50-byte input gives a 74-byte buffer and a 128-digit hash.
     */
    private String computeSignature(final String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }

        String hex = null;

        if (digest == null) {

        } else {
            final byte[] input = s.getBytes();

            final long pin1 = UserSettingsStore.getLong(SettingKey.TerminalPin1);
            final long pin2 = UserSettingsStore.getLong(SettingKey.TerminalPin2);
            final long pin3 = UserSettingsStore.getLong(SettingKey.TerminalPin3);

            final ByteBuffer buffer = ByteBuffer.allocate(24);
            buffer.putLong(pin1);
            buffer.putLong(pin2);
            buffer.putLong(pin3);
            final byte[] pins = buffer.array();
            final byte[] b = new byte[input.length + pins.length];
            System.arraycopy(input, 0, b, 0, input.length);
            System.arraycopy(pins, 0, b, input.length, pins.length);
            digest.update(b);
            final byte[] hash = digest.digest();
            hex = new String(HexEncoder.encode(hash));
        }
        return "0x" + hex;
    }

    /**
     * Hook called by ReceiptValidationTask after each reply. It does nothing here, so subclasses
     * can override it.
     */
    protected void onFinished() {}

    /**
     * Reads a[1] as the message and a[2] as the balance in hundredths. For example, a balance of
     * "1500" is stored as 1500.0 and shown as "Credit Balance: 15.0".
     */
    protected void handleOk(final String[] a) {
        UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, false);
        final String msg = a[1];
        String balance = a[2];
        if (a.length > 3) {
            final String transactionId = a[3];
        }

        try {
            float credits = Float.valueOf(balance);
            CallSignaling.userAccount.setBalance(credits);
            MainActivity.showMessage(activity, msg + "\nCredit Balance: " + (credits / 100));
        } catch (NumberFormatException nfe) {
            MainActivity.showMessage(activity, "Invalid credit balance sent");
        }
    }

    /**
     * Shows the server's error text from a[1] and leaves the purchase marked pending so it can be
     * retried.
     */
    protected void handleError(final String[] a) {
        final String errMsg = a[1];
        MainActivity.showMessage(activity, errMsg);
        UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
    }
}
