/*
 * Shows a web page whose URL and optional POST parameters are set through static setters before
 * launch. Every onResume clears the cache, history, cookies and, if configured, form data, then
 * loads the page. POST is used when parameters exist, plain GET otherwise, and pages on the
 * activation or static-resource hosts are loaded with identity and Basic authorization headers. A
 * second WebView shows a bundled loading animation, and showError swaps both views for an error
 * panel. The remaining helpers test and strip the custom external, tel, close and closealert
 * schemes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends HorizonActivity {
    /**
     * Static, so it must be set through setUrl before onResume runs; a null url throws there.
     */
    protected static String url;
    protected static String[] postParams;
    protected static String loadingText;
    protected static String noConnectionText;
    protected WebView contentView;
    protected WebView loadingWebView;
    protected ImageView backgroundImage;
    protected LinearLayout errorLayout;
    protected TextView titleText;
    protected Button backButton;
    protected static boolean loaded = false;
    /**
     * Starts true; when false, onResume also clears stored form data.
     */
    protected static boolean saveFormData = true;

    {
        activityType = "U";
    }

    /**
     * Turns off caching and clears the cache including disk files, so each load fetches fresh
     * content.
     */
    static void clearWebViewCache(WebView view) {
        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        view.getSettings().setAppCacheEnabled(false);
        view.clearCache(true);
    }

    public static void setUrl(String urlString) {
        url = urlString;
    }

    public static void setSaveFormData2(boolean bool) {
        saveFormData = bool;
    }

    /**
     * Elements are joined in order with '&' into the POST body, so {"a=1","b=2"} sends "a=1&b=2".
     */
    public static void setPostParams(String[] postParametersParams) {
        postParams = postParametersParams;
    }

    @SuppressWarnings("unused")
    public void HideSoftKeyboard(View target) {
        // Hides the keyboard for whichever view currently has focus in the view's activity.
        Activity activity = (Activity) target.getContext();
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The error text goes into the title, and both web views are removed from layout.
     */
    protected void showError(String errorText) {
        titleText.setText(errorText);
        errorLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        loadingWebView.setVisibility(View.GONE);
    }

    protected boolean isExternalUrl(String testUrl) {
        return testUrl.startsWith("external://");
    }

    /**
     * Matches the host exactly or as a subdomain, ignoring case: with host example.org,
     * api.example.org matches but badexample.org does not, because a dot must come before the
     * suffix.
     */
    private static boolean isUrlOnHost(String testUrl, String host) {
        if (testUrl == null || host == null || host.isEmpty()) {
            return false;
        }
        String urlHost = Uri.parse(testUrl).getHost();
        // host may be a bare name or a full URL; when it contains "://", only its host part is
        // compared.
        String expectedHost = host.contains("://") ? Uri.parse(host).getHost() : host;
        if (urlHost == null || expectedHost == null || expectedHost.isEmpty()) {
            return false;
        }
        return urlHost.equalsIgnoreCase(expectedHost)
                || urlHost.toLowerCase(java.util.Locale.ROOT).endsWith("." + expectedHost.toLowerCase(java.util.Locale.ROOT));
    }

    protected String stripExternalScheme(String testUrl) {
        // replace removes every occurrence of the scheme text, not just the leading one.
        return testUrl.replace("external://", "");
    }

    protected boolean isTelUrl(String testUrl) {
        return testUrl.startsWith("tel://");
    }

    //convert url to tel number format
    protected String toTelNumber(String url1) {
        String tel = url1.replace("tel://", "");
        tel = tel.replace("%2B", "00");

        return Session.normalizeNumber(tel);
    }

    @SuppressWarnings("unused")
    protected boolean isCloseUrl(String testUrl) {
        return testUrl.startsWith("close://");
    }

    protected boolean isCloseAlertUrl(String testUrl) {
        return testUrl.startsWith("closealert://");
    }

    protected String stripCloseAlertScheme(String testUrl) {
        return testUrl.replace("closealert://", "");
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingText = getResources().getString(StringResourceIds.Text_Loading);
        noConnectionText = getResources().getString(StringResourceIds.Text_No_Connection);
        setContentView(LayoutResources.webview);

        backButton = findViewById(ViewIds.buttonBack);
        titleText = findViewById(ViewIds.textViewTitle);
        backgroundImage = findViewById(ViewIds.imageViewBackground);
        errorLayout = findViewById(ViewIds.linearLayoutError);
        backButton.setOnClickListener(new WebViewBackListener(this));
        contentView = findViewById(ViewIds.webViewContent);
        // JavaScript is enabled only for the content view, not for the loading view.
        contentView.getSettings().setJavaScriptEnabled(true);

        loadingWebView = findViewById(ViewIds.webViewAnimatedLoading);
        loadingWebView.getSettings().setLoadWithOverviewMode(true);
        loadingWebView.getSettings().setUseWideViewPort(true);
        loadingWebView.loadUrl("file:///android_asset/webview_loading.html");
        // The compatibility flag turns DOM storage and both file-URL access settings on or off
        // together.
        if (getResources().getBoolean(BooleanIds.Preference_Uses_WebView_Compatibility)) {
            contentView.getSettings().setDomStorageEnabled(true);
            contentView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            contentView.getSettings().setAllowFileAccessFromFileURLs(true);
        } else {
            contentView.getSettings().setDomStorageEnabled(false);
            contentView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            contentView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // Each client gets this activity, and two of them get it twice as both context and owner.
        contentView.setWebChromeClient(new WebProgressClient(this, this));
        contentView.setDownloadListener(new WebDownloadListener(this));
        contentView.setWebViewClient(new WebNavigationClient(this, this));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history; since onResume clears history, this only goes back
        // within pages loaded since the last resume.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentView.canGoBack()) {
            contentView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (contentView != null) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // URLs containing postfeedback, postrates or posthistory, in any case, are not reloaded on
        // resume; the activity goes back instead.
        if (url.toLowerCase().contains("postfeedback") || url.toLowerCase().contains("postrates") || url.toLowerCase().contains("posthistory")) {
            onBackPressed();
        } else {
            String activationHost = getResources().getString(StringResourceIds.activation_host);
            String staticResourceHost = getResources().getString(StringResourceIds.static_resource_host);

            // The content view is hidden before the reload starts.
            contentView.setVisibility(View.INVISIBLE);
            clearWebViewCache(contentView);
            contentView.clearHistory();
            // On API 22 and later only session cookies are removed; older versions remove all
            // cookies through CookieSyncManager and then sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookies(null);
            } else {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(contentView.getContext());
                cookieSyncManager.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncManager.stopSync();
                cookieSyncManager.sync();
            }
            contentView.getSettings().setSaveFormData(saveFormData);
            // When saving is off, form data already stored is cleared as well.
            if (!saveFormData) {
                contentView.clearFormData();
            }
            // Pages off the app's own hosts load without extra headers: POST if postParams is set
            // with a non-null first element, GET otherwise.
            if (!isUrlOnHost(url, activationHost) && !isUrlOnHost(url, staticResourceHost)) {
                if (postParams != null && postParams[0] != null) {
                    String postParams1 = "";
                    for (int i = 0; i < postParams.length; i++) {
                        // A leading empty element adds nothing, so {"", "b=2"} becomes "b=2" with
                        // no leading '&'.
                        if (postParams1.equals("")) {
                            postParams1 += postParams[i];
                        } else {
                            postParams1 += "&" + postParams[i];
                        }
                    }
                    byte[] post = new byte[0];

                    try {
                        // UTF-8 is always supported on the Java platform, so the empty-array
                        // fallback does not come into play.
                        post = postParams1.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    contentView.postUrl(url, post);
                } else {
                    contentView.loadUrl(url);
                }
            } else {
                // Own hosts get the device identity and credentials as headers
                Map<String, String> headers = new HashMap<>();
                int deviceId = UserSettingsStore.getInt(SettingKey.DeviceID);
                long idToUse = UserSettingsStore.getLong(SettingKey.UserExt);
                long tacLong = UserSettingsStore.getLong(SettingKey.UserPIN);
                // The custom header value is the client identifier, device id, extension and PIN
                // joined by semicolons.
                String relayServerHeaderValue = Session.clientIdentifier + ";" + deviceId + ";" + idToUse + ";" + tacLong;

                Speex S = new Speex();

                String credHeaderValue = S.getData() + ":" + S.getInfo();
                byte[] credHeaderValueByteArray = credHeaderValue.getBytes();
                // The two credential strings are joined with a colon, encoded with the platform
                // default charset and then Base64 in URL-safe form without line breaks, which uses
                // '-' and '_' instead of '+' and '/'.
                String authValue = "Basic " + Base64.encodeToString(credHeaderValueByteArray, Base64.URL_SAFE | Base64.NO_WRAP);

                headers.put("OHG-Custom", relayServerHeaderValue);
                headers.put("Authorization", authValue);

                // Form saving is always off for own hosts, whatever saveFormData says.
                contentView.getSettings().setSaveFormData(false);
                contentView.loadUrl(url, headers);
            }
        }
    }
}
