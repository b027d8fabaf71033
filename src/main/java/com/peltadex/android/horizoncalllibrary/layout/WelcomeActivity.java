/*
 * Runs the welcome flow: up to three pages are added as fragments into one frame, moving forward
 * or back with opposite slide animations, while a consent dialog that cannot be cancelled shows on
 * top at creation. The static page methods act through the instance stored in onCreate, so they
 * need onCreate to have run. Finishing through finishWelcome or the back key stores
 * HasSeenWelcomeScreen as true, then closes the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimatorIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StyleResources;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class WelcomeActivity extends HorizonActivity {
    /**
     * Set in onCreate; showFragment dereferences it without a null check.
     */
    private static WelcomeActivity instance = null;

    {
        activityType = "V";
    }

    /**
     * The seen flag is saved even when no instance exists to finish.
     */
    protected static void finishWelcome() {
        UserSettingsStore.setBoolean(SettingKey.HasSeenWelcomeScreen,
                true);
        if (instance != null) {
            instance.finish();
        }
    }

    protected static void showFragment(Fragment frag, String fragmentNameTag, boolean forward) {
        FragmentManager fm = instance.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.findFragmentByTag(fragmentNameTag);
        // Forward slides in from the left and out to the right, and backward uses the reverse
        // pair; the pop animations are 0.
        if (forward) {
            ft.setCustomAnimations(
                    AnimatorIds.slide_in_left, AnimatorIds.slide_out_right,
                    0, 0);
            // Pages are added rather than replaced, so earlier pages stay in the frame beneath the
            // new one.
            ft.add(ViewIds.frameLayoutWelcome, frag, fragmentNameTag);
        } else {
            ft.setCustomAnimations(
                    AnimatorIds.slide_in_right, AnimatorIds.slide_out_left,
                    0, 0);
            ft.add(ViewIds.frameLayoutWelcome, frag, fragmentNameTag);
        }
        // No transaction joins the back stack, so the back key reaches onBackPressed and ends the
        // flow.
        ft.commit();
    }

    public static void showWelcomeOne(boolean forward) {
        Fragment welcomeOne = new WelcomePageOneFragment();
        showFragment(welcomeOne, "WelcomeOneFragmentTag", forward);
    }

    public static void showWelcomeTwo(boolean forward) {
        // For these two package names, page two is skipped and the welcome flow ends at once.
        if (Session.packageName.equals("com.example.partnerapp") || Session.packageName.equals("com.example.partnerapp.head")) {
            finishWelcome();
        } else {
            Fragment welcomeTwo = new WelcomePageTwoFragment();
            showFragment(welcomeTwo, "WelcomeTwoFragmentTag", forward);
        }
    }

    public static void showWelcomeThree(boolean forward) {
        Fragment welcomeThree = new WelcomePageThreeFragment();
        showFragment(welcomeThree, "WelcomeThreeFragmentTag", forward);
    }

    @Override
    public void onBackPressed() {
        finishWelcome();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.welcome);
        instance = this;
        Session.replaceAppName(getResources().getString(StringResourceIds.Text_Welcome));
        // Web URLs in the alert text are linkified and made tappable through LinkMovementMethod,
        // with 20 px padding on each side.
        TextView textView = new TextView(this);
        SpannableString s = new SpannableString(getText(StringResourceIds.Phone_Number_Alert));
        Linkify.addLinks(s, Linkify.WEB_URLS);
        textView.setText(s);
        textView.setPadding(20, 20, 20, 20);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        int alertTheme = StyleResources.ConsentTheme;
        // setCancelable(false) leaves the consent button as the only way to close the dialog;
        // WelcomeDoneListener receives this activity.
        new AlertDialog.Builder(this, alertTheme)
                .setTitle(StringResourceIds.Virtual_Phone_Number)
                .setView(textView)
                .setPositiveButton(StringResourceIds.I_Consent,
                        new WelcomeDoneListener(this))
                .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                .show();
        // The first page is added only on a fresh start; after recreation, the fragment manager
        // restores the pages.
        if (savedInstanceState == null) {
            showWelcomeOne(true);
        }
    }

}
