/*
 * Runs a travel screen that switches between a native list of travel entries, an in-app web view
 * and an error panel. Each show method sets that state by toggling the same set of views.
 * onCreateView must run first: it reads the shared static strings and animation from resources,
 * finds the views, and wires click, touch, download, chrome and page clients, each given this
 * fragment so it can call back into it. A tapped entry reaches loadTravelPage, which switches to
 * web content, stores the URL with the user query appended, and loads it. onResume resets the
 * title and hides the badge before asking the main activity to refresh badges.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TravelFragment extends Fragment
{
    /**
     * These statics are shared by all instances and are assigned in onCreateView, so they stay
     * null until the first view is created, and each later creation overwrites them.
     */
    protected static String loadingText = null;
    protected static String travelTitle = null;
    protected static Animation spinAnimation = null;
    protected static String activationHost = null;

    protected static String currentUrl = null;

    protected static boolean pending = false;

    protected static TextView badgeView;

    /**
     * Built once, when the class is initialized, so later changes to the stored extension or the
     * locale are not picked up. For example, extension 1234 with locale en_US gives
     * "?userext=1234&lang=en_US".
     */
    protected static final String queryParams = "?userext="+ UserSettingsStore.getLong(SettingKey.UserExt) + "&lang=" + Locale.getDefault().toString();

    /**
     * All view fields are null until onCreateView assigns them, so the show and load methods need
     * that call to have happened first.
     */
    protected WebView contentWebView;
    protected WebView loadingWebView;
    protected ScrollView travelListScroll;
    protected LinearLayout errorLayout;

    protected ImageView simImage;
    protected ImageView tipsImage;
    protected ImageView newsImage;
    protected TextView titleView;
    protected Button backButton;
    protected Button refreshButton;
    protected Button conversationsButton;

    /**
     * Appends the query unconditionally: "p" becomes "p?userext=1234&lang=en_US" with the example
     * values above. The result is kept in a static field, so it is visible to every instance.
     */
    public static void setCurrentUrl(String url)
    {
        currentUrl = url + queryParams;
    }

    /**
     * This state and the two below each make a different main view visible and hide the others.
     * Only the list and error states set the title and hide the back button.
     */
    protected void showTravelList()
    {
        titleView.setText(travelTitle);
        travelListScroll.setVisibility(View.VISIBLE);
        contentWebView.setVisibility(View.GONE);
        loadingWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    protected void showWebContent()
    {
        // The title is left as it was. The loading animation is shown on top of the content.
        contentWebView.setVisibility(View.VISIBLE);
        loadingWebView.setVisibility(View.VISIBLE);
        travelListScroll.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    protected void showError(String title)
    {
        titleView.setText(title);
        errorLayout.setVisibility(View.VISIBLE);
        contentWebView.setVisibility(View.GONE);
        loadingWebView.setVisibility(View.GONE);
        travelListScroll.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    protected void loadTravelPage(String url)
    {
        // The web state is entered and history is cleared before loading, so the back button and
        // WebView history start from this page rather than an earlier one.
        showWebContent();
        contentWebView.clearHistory();
        setCurrentUrl(url);
        // The match uses the raw url, not currentUrl, so the appended query cannot affect it.
        // activationHost is null before onCreateView, and contains would then throw.
        if(url.contains(activationHost))
        {
            // Pages on the activation host receive the account details in a custom header
            int deviceID = UserSettingsStore.getInt(SettingKey.DeviceID);
            long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
            long userPIN = UserSettingsStore.getLong(SettingKey.UserPIN);
            // The four values are joined with semicolons in this order: brand, device ID,
            // extension, PIN.
            String customHeader = Session.brandName + ";" + deviceID + ";" + userExt + ";" + userPIN;

            Map<String, String> customHeaders = new HashMap<String, String>();
            customHeaders.put("OHG-Custom", customHeader);
            contentWebView.loadUrl(currentUrl, customHeaders);
        }
        else
        {
            contentWebView.loadUrl(currentUrl);
        }
    }

    protected boolean isExternalLink(String currentUrl)
    {
        return currentUrl.startsWith("external://");
    }

    protected String stripExternalPrefix(String url)
    {
        return url.replace("external://", "");
    }

    protected boolean isTelLink(String currentUrl)
    {
        return currentUrl.startsWith("tel://");
    }

    protected String telNumberOf(String currentUrl)
    {
        String number = currentUrl.replace("tel://", "").replace("%2B", "00");
        return Session.formatTelNumber(number);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Activity thisActivity = this.getActivity();

        // Static strings are loaded before any listener is created, because the listeners and
        // loadTravelPage read them through this fragment.
        activationHost = getResources().getString(StringResourceIds.activation_host);
        spinAnimation = AnimationUtils.loadAnimation(getActivity(), AnimationIds.rotate);
        loadingText = getResources().getString(StringResourceIds.Text_Loading);
        travelTitle = getResources().getString(StringResourceIds.Text_Travel);

        View v = inflater.inflate(LayoutResources.travel_fragment, container, false);

        final String simURL = getResources().getString(StringResourceIds.travel_sim_page);
        final String tipsURL = getResources().getString(StringResourceIds.travel_tips_page);
        final String newsURL = getResources().getString(StringResourceIds.travel_news_page);

        backButton = (Button) v.findViewById(ViewIds.buttonBack);
        refreshButton = (Button) v.findViewById(ViewIds.buttonRefresh);
        titleView = (TextView) v.findViewById(ViewIds.textViewTitle);
        simImage = (ImageView) v.findViewById(ViewIds.imageViewTravelSIM);
        tipsImage = (ImageView) v.findViewById(ViewIds.imageViewTravelTips);
        newsImage = (ImageView) v.findViewById(ViewIds.imageViewTravelNews);
        conversationsButton = (Button) v.findViewById(ViewIds.buttonShowConversations);
        // The conversations button is hidden here even though it still gets a listener below.
        conversationsButton.setVisibility(View.GONE);

        errorLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutError);
        travelListScroll = (ScrollView) v.findViewById(ViewIds.scrollViewTravelList);
        travelListScroll.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new TravelBackClickListener(this));
        conversationsButton.setOnClickListener(new TravelConversationsClickListener(this));
        // Each entry listener receives its page URL from resources along with this fragment.
        simImage.setOnClickListener(new TravelSimClickListener(this, simURL));
        tipsImage.setOnClickListener(new TravelTipsClickListener(this, tipsURL));
        newsImage.setOnClickListener(new TravelNewsClickListener(this,newsURL));
        refreshButton.setOnClickListener(new TravelRefreshClickListener(this));

        UserSettingsStore.getLong(SettingKey.UserExt);
        UserSettingsStore.getLong(SettingKey.UserPIN);

        contentWebView = (WebView) v.findViewById(ViewIds.webViewContent);
        contentWebView.getSettings().setJavaScriptEnabled(true);

        loadingWebView = (WebView) v.findViewById(ViewIds.webViewAnimatedLoading);
        loadingWebView.getSettings().setUseWideViewPort(true);
        loadingWebView.getSettings().setLoadWithOverviewMode(true);
        // The animated GIF is loaded once from the app assets. Wide viewport and overview mode
        // scale it to fit the view.
        loadingWebView.loadUrl("file:///android_asset/webview_loading_animated.gif");

        // Starts invisible; showWebContent makes it visible when a page is requested.
        loadingWebView.setVisibility(View.INVISIBLE);

        // A single boolean resource turns DOM storage and both file-URL access settings on or off
        // together.
        boolean allowFileAccess = getResources().getBoolean(BooleanIds.Preference_Uses_WebView_Compatibility);
        if(allowFileAccess)
        {
            contentWebView.getSettings().setDomStorageEnabled(true);
            contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            contentWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        else
        {
            contentWebView.getSettings().setDomStorageEnabled(false);
            contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // The chrome client and page client both receive the fragment and its activity so they can
        // update these views while pages load.
        final WebChromeClient chromeClient = new TravelChromeClient(this, thisActivity);
        contentWebView.setWebChromeClient(chromeClient);

        contentWebView.setDownloadListener(new TravelDownloadListener(this));
        final WebViewClient webClient = new TravelWebViewClient(this, thisActivity);
        contentWebView.setWebViewClient(webClient);

        contentWebView.setVisibility(View.VISIBLE);
        // History is cleared again so that the first loaded page has nothing to go back to.
        contentWebView.clearHistory();

        contentWebView.requestFocus(View.FOCUS_DOWN);
        // Requesting focus lets the WebView take keyboard input. The touch listener is also bound
        // to this fragment.
        contentWebView.setOnTouchListener(new TravelTouchListener(this));

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        titleView.setText(travelTitle);
        // The badge is looked up from the current view on every resume. Because the field is
        // static, it ends up pointing at the view of the most recently resumed instance.
        badgeView = (TextView) this.getView().findViewById(ViewIds.textViewBadge);
        badgeView.setVisibility(View.GONE);

        // Called after the badge is hidden, so the refresh starts from a hidden badge.
        MainActivity.refreshBadges();
    }
}
