/*
 * Hosts the registration flow as fragments swapped into one frame. currentStep records the step on
 * screen: 0 start, 1 phone, 2 code, 3 profile, 4 wallet creation. Most state is static, so the
 * static helpers reach the live activity through instance and do nothing while it is null.
 * onCreate creates the countdown timer, picks the first step from stored settings and registers a
 * receiver for registration events. Back walks the steps in reverse, and onPause cancels the timer
 * only when the activity is finishing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.widget.RegisterEventReceiver;

public class NewRegisterActivity extends AppCompatActivity {

    public static NewRegisterActivity instance = null;
    /**
     * Set by each show method to the step it displays; onBackPressed branches on it.
     */
    protected static int currentStep = 0;
    public static String phoneNumber = "";
    public static String pendingValue = "";
    public static boolean isCreateWallet = false;
    private static boolean isV2Flow = false;

    protected static RegisterCountdownTimer registerTask;
    /**
     * Read once, when the class loads, from MainActivity's resources, so
     * MainActivity.getInstance() must return a live activity before this class is first used.
     */
    protected static final boolean isShrinkWrapped = MainActivity.getInstance().getResources().getBoolean(BooleanIds.isShrinkWrapped);

    /**
     * Bound to the main looper; sendRestart posts to it.
     */
    protected static final Handler restartHandler = new CountdownStartHandler(Looper.getMainLooper());
    public static final Handler messageHandler = new RegisterClickHandler();

    public static void showToast(Activity activity, int resourceId) {
        // The toast is shown only for a non-null activity that is not finishing.
        if (activity != null && !activity.isFinishing()) {
            Toast toast = Toast.makeText(activity, resourceId, Toast.LENGTH_LONG);

            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

    protected static void replaceFragment(Fragment fragment, String fragmentTag, boolean noAnimation)
    {
        // Without a live activity the fragment swap is skipped entirely.
        if(instance != null) {
            FragmentTransaction transaction = instance.getSupportFragmentManager()
                    .beginTransaction();

            if(!noAnimation) {
                transaction.replace(ViewIds.frameLayoutRegister,
                        fragment,
                        fragmentTag);
            }
            else {
                transaction.replace(ViewIds.frameLayoutRegister,
                        fragment,
                        fragmentTag);
            }
            transaction.commit();
        }
    }

    public static void setPendingValue(String value) {
        pendingValue = value;
        // The value is also pushed into the code fragment's text.
        RegisterCodeFragment.setCodeText(value);
    }

    public static void setV2Flow(boolean value) {
        isV2Flow = value;
    }

    public void showRegisterOneWithArgs(Bundle extras, boolean noAnimation)
    {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();
        if(extras != null) {
            fragment.setArguments(extras);
        }

        // The phone fragment's create-wallet mode follows isV2Flow, which setV2Flow must set
        // before this is called.
        RegisterPhoneFragment.setCreateWalletMode(isV2Flow);

        replaceFragment(fragment, "RegisterOneFragmentTag", noAnimation);
        currentStep = 1;
    }

    public void showRegisterFourWithArgs(Bundle extras, boolean noAnimation)
    {
        WalletCreationFragment fragment = new WalletCreationFragment();
        if(extras != null) {
            fragment.setArguments(extras);
        }

        replaceFragment(fragment, "RegisterThreeFragmentTag", noAnimation);
        currentStep = 4;
    }

    public void showStartFragment(boolean noAnimation) {
        RegisterStartFragment fragment = new RegisterStartFragment();
        // Returning to the start page clears the stored registration state before the fragment is
        // shown.
        MainActivity.clearRegistrationState(this);
        replaceFragment(fragment, "RegisterStartFragmentTag", noAnimation);
        currentStep = 0;
    }

    public void showRegisterOne(boolean noAnimation)
    {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();

        RegisterPhoneFragment.setCreateWalletMode(isV2Flow);

        replaceFragment(fragment, "RegisterOneFragmentTag", noAnimation);
        currentStep = 1;
    }

    public void showRegisterTwo(boolean noAnimation)
    {
        RegisterCodeFragment fragment = new RegisterCodeFragment();

        // In the V2 flow the code step opens with resending disabled.
        RegisterCodeFragment.setResendDisabled(isV2Flow);

        replaceFragment(fragment, "RegisterTwoFragmentTag", noAnimation);
        currentStep = 2;
    }

    public void showRegisterThree(boolean noAnimation)
    {
        NewRegisterActivity.replaceFragment(new RegisterProfileFragment(), "RegisterThreeFragmentTag", noAnimation);
        currentStep = 3;
    }

    protected void restartRegistration()
    {
        // Restarting jumps back to the phone step without animation.
        showRegisterOne(true);
    }

    public static boolean isTaskRunning() {
        if(instance == null) return false;
        return registerTask.isRunning();
    }

    public static void sendRestart() {
        // An empty message is posted only while the activity exists and its countdown is not
        // running, so a restart is requested only when no countdown is active.
        if(instance != null && !isTaskRunning()) {
            Message message = new Message();
            restartHandler.sendMessage(message);
        }
    }

    public static void goHome() {
        Intent backToHome;
        // HasSeenWelcomeScreen is saved even when there is no activity to leave from.
        UserSettingsStore.setBoolean(SettingKey.HasSeenWelcomeScreen, true);

        if(instance != null) {
            // ACTION_MAIN with CATEGORY_HOME opens the device home screen, which moves the app to
            // the background without finishing this activity.
            backToHome = new Intent(Intent.ACTION_MAIN);
            backToHome.addCategory(Intent.CATEGORY_HOME);

            instance.startActivity(backToHome);
        }
    }

    public static void closeRegister() {
        if(instance != null) {
            instance.finish();
        }
    }

    public BroadcastReceiver registerEventReceiver;

    @Override
    public void onBackPressed() {
        // Step 0, or step 1 without a landing page, leaves through goHome. Step 1 with a landing
        // page goes back to the start page, step 2 goes to the phone step, and step 4 ignores
        // back. The superclass is reached only for any other step value.
        if(currentStep != 0 && (currentStep != 1 || getResources().getBoolean(BooleanIds.Preference_Should_Show_Landing))) {
            if(currentStep == 1 && getResources().getBoolean(BooleanIds.Preference_Should_Show_Landing)) {
                showStartFragment(false);
            }
            else if(currentStep == 2) {
                showRegisterOne(false);
            }
            else if(currentStep == 3) {
                // A configured user, who enters directly at the profile step from onCreate, leaves
                // the activity here instead of going back to the code step.
                if(UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) {
                    finish();
                }
                else {
                    showRegisterTwo(false);
                }
            }
            else if (currentStep == 4 || currentStep == 3) {
                //do nothing
            }
            else {
                super.onBackPressed();
            }
        }
        else {
            goHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.new_register);
        instance = this;

        // The timer is created before any step is shown, so isTaskRunning has a timer to query.
        registerTask =  new RegisterCountdownTimer(this);
        Session.replaceAppName(getResources().getString(StringResourceIds.Text_Welcome));

        // Is this version configured to create a wallet?
        isCreateWallet = getResources().getBoolean(BooleanIds.is_create_wallet);

        // Configured users open at the profile step if IsV2 is set, otherwise at the phone step.
        // An unfinished registration resumes at the code step, and anyone else sees the start page
        // or the phone step, depending on the landing flag.
        if(UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) {
            if(UserSettingsStore.getBoolean(SettingKey.IsV2)) {
                showRegisterThree(true);
            }
            else {
                showRegisterOne(true);
            }
        }
        else if(UserSettingsStore.getBoolean(SettingKey.RegisterInProgress)) {
            showRegisterTwo(true);
        }
        else {
            // Only displayed if configured to show the landing page
            if(getResources().getBoolean(BooleanIds.Preference_Should_Show_Landing)) {
                showStartFragment(true);
            }
            else {
                showRegisterOne(true);
            }
        }

        registerEventReceiver = new RegisterEventReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.Talketh.RegisterEvent");
        // Android 14 refuses a receiver of the app's own broadcasts that is not marked as such.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from this app.
            registerReceiver(registerEventReceiver, intentFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(registerEventReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        if (registerTask != null) {
            // The timer is cancelled only when the activity is finishing, so a pause for
            // backgrounding or a configuration change leaves the countdown running.
            if(this.isFinishing()) {
                registerTask.cancel();
            }
        }
        super.onPause();
    }
}
