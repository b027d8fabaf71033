/*
 * Acts as the WebViewClient of the in-app browser. It keeps the title bar and the shared last URL
 * in step with finished pages, and reports load errors to the user. shouldOverrideUrlLoading tests
 * each link against a fixed order of kinds: no network, external scheme, tel, external, close,
 * close-with-alert, web or file, then anything else. The first match wins, and only the web or
 * file branch loads the link inside this view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;

import java.util.Locale;

class WebNavigationClient extends WebViewClient
{
    final WebViewActivity webActivity;

    final Activity activity;

    WebNavigationClient(WebViewActivity act, Activity activity)
    {
        this.webActivity = act;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // The title comes from the activity's contentView, and the finished URL is stored in a
        // static shared with WebViewActivity.
        String title = webActivity.contentView.getTitle();
        webActivity.titleText.setText(title);
        WebViewActivity.url = url;

        // Clearing history after each finished page leaves the web view with no earlier page to go
        // back to.
        webActivity.contentView.clearHistory();

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl)
    {
        // The toast shows both the code and the description, while showError gets only the code;
        // for example, errorCode -2 gives "Error -2".
        Toast.makeText(webActivity.getBaseContext(),
                "Error " + errorCode + " : " + description, Toast.LENGTH_SHORT).show();

        webActivity.showError("Error " + errorCode);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // With no network the link is not opened: the home screen is launched and the
        // no-connection text is shown.
        if (!Session.isNetworkConnected())
        {
            MainActivity.launchScreen(activity, MainActivity.homeScreen);
            webActivity.showError(WebViewActivity.noConnectionText);
        }
        else
            if (url.toLowerCase(Locale.getDefault()).startsWith(
                    MainActivity.externalScheme))
            {
                // A URL whose lower-cased form starts with the external scheme is handed,
                // unchanged, to the system as ACTION_VIEW; a parse error or a missing handler is
                // only logged.
                try
                {
                    Uri uri = Uri.parse(url);

                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    webActivity.startActivity(i);
                }
                catch (Exception e)
                {
                    Session.logError("WebView", "Exception", e);
                }
            }
            else 
                if (webActivity.isTelUrl(url))
                {
                    // A tel URL is turned into a number by the activity and dialled through
                    // MainActivity.placeCall, passing true.
                    String phoneNumber = webActivity.toTelNumber(url);
                    MainActivity.placeCall(activity, phoneNumber, true);
                }
                else
                    if (webActivity.isExternalUrl(url))
                    {
                        // This branch strips the marker scheme first and launches from the
                        // WebView's own context; no exception is caught, so a failed launch
                        // propagates out of this method.
                        url = webActivity.stripExternalScheme(url);
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    else
                        if (webActivity.isCloseUrl(url))
                        {
                            webActivity.finish();
                        }
                        else
                            if (webActivity.isCloseAlertUrl(url))
                            {
                                // The code after the close-alert scheme is matched
                                // case-insensitively against seven known codes and replaced by its
                                // text from Strings. For example, "server_error" becomes
                                // Strings.serverErrorText, while an unknown code is shown as it
                                // is.
                                String alert = webActivity.stripCloseAlertScheme(url);
                                if (alert.equalsIgnoreCase("AWAIT_CONFIRMATION"))
                                    alert = Strings.awaitConfirmationText;
                                else 
                                    if (alert.equalsIgnoreCase("TRANSACTION_FAILED"))
                                        alert = Strings.transactionFailedText;
                                    else 
                                        if (alert.equalsIgnoreCase("SERVER_ERROR"))
                                            alert = Strings.serverErrorText;
                                        else 
                                            if (alert.equalsIgnoreCase("INSUFFICIENT_FUNDS"))
                                                alert = Strings.insufficientFundsText;
                                            else 
                                                if (alert.equalsIgnoreCase("ACCOUNT_ERROR"))
                                                    alert = Strings.accountErrorText;
                                                else 
                                                    if (alert.equalsIgnoreCase("PASSWORD_EXPIRED"))
                                                        alert = Strings.passwordExpiredText;
                                                    else 
                                                        if (alert.equalsIgnoreCase("COUNTRY_NOT_ALLOWED"))
                                                            alert = Strings.countryNotAllowedText;

                                // The alert is shown through the top-up activity's static
                                // showMessage before this web screen finishes.
                                CashuTopupActivity.showMessage(alert);
                                webActivity.finish();
                            }
                            else
                                if (url.toLowerCase(Locale.getDefault())
                                        .startsWith("http")
                                        || url.toLowerCase(Locale.getDefault())
                                                .startsWith("https")
                                        || url.toLowerCase(Locale.getDefault()).startsWith(
                                                "file"))
                                {
                                    // Only links starting with http, https or file stay in this
                                    // web view, and the cache is cleared before each one loads.
                                    WebViewActivity.clearWebViewCache(view);
                                    view.loadUrl(url);
                                }
                                else
                                {
                                    try
                                    {
                                        // Any other scheme goes to the system as ACTION_VIEW;
                                        // failures are logged under the WebView tag.
                                        Uri uri = Uri.parse(url);

                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                        webActivity.startActivity(i);
                                    }
                                    catch (Exception e)
                                    {
                                        Session.logError("WebView", "Exception", e);
                                    }
                                }

        // Every branch returns true, so the WebView never navigates on its own; any load happens
        // only through the explicit loadUrl above.
        return true;
    }
}
