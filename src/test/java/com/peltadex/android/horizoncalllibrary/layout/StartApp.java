/*
 * Drives the app's startup the way a user would meet it and prints a text dump of each screen.
 * walk follows the chain of started activities and presses a dialog's positive button when that is
 * the only way on. print walks the view tree, and save renders the last screen left open to a PNG.
 * The first walk runs on a fresh install. The preferences are then set to a configured state and
 * the same launcher intent is walked again, after which every MainActivity tab is clicked and
 * dumped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the program as Android would: the launcher intent of the package, then every screen it
 * starts in turn, printing what each shows; then starts it again as a configured app and shows
 * each tab. The last screen is saved to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartApp
{
    @Test
    public void start() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	// Robolectric binds no service by itself: the settings tab gets CallManager's own binder
	shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallManager.class),
		Robolectric.buildService(CallManager.class).create().get().onBind(null));
	// The launcher intent comes from the package manager; if it is null, walk never enters its
	// loop and returns null, so nothing is printed or saved.
	Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	System.out.println("== launcher intent: " + launcher);
	Activity shown = walk(launcher);

	System.out.println("== started again as a configured app (welcome seen, registered):");
	// commit writes synchronously, so the second walk's first screen already reads both flags as
	// true.
	app.getSharedPreferences("UserSettings", 0).edit().putBoolean("HasSeenWelcomeScreen", true)
		.putBoolean("AlreadyConfigured", true).commit();
	shown = walk(launcher);
	// A configured start can still land on TutorialActivity; skipping it is not followed by walk,
	// so MainActivity is reached through its static getInstance.
	if (shown instanceof TutorialActivity) {
	    System.out.println("== skips the tutorial");
	    shown.findViewById(ViewIds.buttonSkip1).performClick();
	    shown = MainActivity.getInstance();
	}
	if (shown instanceof MainActivity) {
	    TabWidget tabs = MainActivity.tabHost.getTabWidget();
	    // Tabs are visited from last to first, so tab 0 ends up current and is what save draws.
	    for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
		tabs.getChildTabViewAt(i).performClick();
		// Idle so the fragment transaction posted by the tab click has run before the tab content
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = shown.getFragmentManager().findFragmentById(android.R.id.tabcontent);
		System.out.println("== tab " + i + " (" + MainActivity.tabHost.getCurrentTabTag() + ") shows "
			+ fragment.getClass().getSimpleName() + ":");
		print(fragment.getView(), "   ");
	    }
	}
	// shown is null only when no walked screen stayed open, for example when every screen finished
	// at once.
	if (shown != null) {
	    save(shown.getWindow().getDecorView());
	}
    }

    /**
     * Starts the intent's screen and each screen it starts in turn; a dialog over a screen is
     * answered with its positive button, as the user would. Returns the last screen left open.
     */
    private static Activity walk(Intent intent)
    {
	Activity shown = null;
	// The limit of 6 steps bounds a chain that keeps starting screens, such as two screens that
	// start each other.
	for (int step = 0; intent != null && step < 6; step++) {
	    Class<? extends Activity> cls;
	    try {
		// Each intent must name an explicit component, because the class to build is loaded from
		// its class name.
		cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	    } catch (ClassNotFoundException e) {
		throw new IllegalStateException(e);
	    }
	    // setup takes the activity through create, start and resume, as a real launch would.
	    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
	    shadowOf(Looper.getMainLooper()).idle();
	    System.out.println("== screen: " + cls.getSimpleName() + (activity.isFinishing() ? " (finished at once)" : ""));
	    // A screen that finished during setup is reported but neither kept as shown nor printed;
	    // the intent it started is still followed.
	    if (!activity.isFinishing()) {
		shown = activity;
		print(activity.getWindow().getDecorView(), "   ");
	    }
	    // getNextStartedActivity removes the intent from the shadow's queue, so each start is
	    // followed exactly once.
	    intent = shadowOf(activity).getNextStartedActivity();
	    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	    // A dialog is answered only when the screen started nothing. getLatestAlertDialog can
	    // return one left over from an earlier screen, hence the isShowing check.
	    if (intent == null && dialog != null && dialog.isShowing()) {
		System.out.println("== dialog over it:");
		print(dialog.getWindow().getDecorView(), "   ");
		Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// A dialog with no visible positive button ends the walk at this screen, because intent
		// stays null.
		if (positive != null && positive.getVisibility() == View.VISIBLE) {
		    System.out.println("== presses " + positive.getText());
		    positive.performClick();
		    shadowOf(Looper.getMainLooper()).idle();
		    intent = shadowOf(activity).getNextStartedActivity();
		}
	    }
	    if (intent != null) {
		System.out.println("== it starts " + intent.getComponent().getShortClassName());
	    }
	}
	return shown;
    }

    private static void print(View view, String indent)
    {
	// Invisible and gone views are skipped together with their whole subtree.
	if (view.getVisibility() != View.VISIBLE) {
	    return;
	}
	// Buttons and EditTexts are TextViews, so their labels print too; views with empty text are
	// left out.
	if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
	    System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
	}
	if (view instanceof ViewGroup) {
	    // Children keep the parent's indent, so the dump lists all texts at one level rather than
	    // nested.
	    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		print(((ViewGroup) view).getChildAt(i), indent);
	    }
	}
    }

    private static void save(View view)
    {
	try {
	    // A view that was never laid out has zero size, and createBitmap rejects zero, so 480 by
	    // 800 is used instead.
	    int w = view.getWidth() > 0 ? view.getWidth() : 480;
	    int h = view.getHeight() > 0 ? view.getHeight() : 800;
	    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    view.draw(new android.graphics.Canvas(bitmap));
	    File file = new File("target/screen.png");
	    try (FileOutputStream out = new FileOutputStream(file)) {
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	    }
	    System.out.println("== picture of the screen: " + file.getPath() + " (" + w + "x" + h + ")");
	} catch (Throwable e) {
	    System.out.println("== no picture of the screen: " + e);
	}
    }
}
