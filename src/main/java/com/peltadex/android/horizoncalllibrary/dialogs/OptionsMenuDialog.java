/*
 * Menu dialog that lists caller-supplied NavButton views in a vertical options layout, with an
 * optional title and a cancel button. Unlike OkDialog, the constructor creates the AlertDialog
 * directly. Showing is gated by the static dialogShowing flag, shared by every OptionsMenuDialog.
 * show sets the flag, while close and OptionsMenuDismissListener clear it, so show displays at
 * most one menu at a time.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.NavButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class OptionsMenuDialog {

	protected AlertDialog dialog;
	protected Button cancelButton;
	protected TextView titleView;
	protected final WeakReference<Activity> activityRef;
	protected String title;
	protected LinearLayout optionsLayout;
	protected ArrayList<NavButton> options; 
	protected String cancelText;

	protected View view;

	/**
	 * Static, so one menu marked as showing blocks show() on every other instance until it is
	 * closed or dismissed.
	 */
	protected static boolean dialogShowing = false;

	public OptionsMenuDialog(Activity activity, String title, ArrayList<NavButton> options)
	{
		activityRef = new WeakReference<Activity>(activity);
		this.title = title;
		this.options = options;
		cancelText = activity.getResources().getString(StringResourceIds.Text_Cancel);
		this.view = createView();
	}

	protected View createView() {
		if(null==activityRef) return null;
		// getDimension returns pixels as a float and the cast truncates, so 120.75 becomes 120.
		int width = (int) activityRef.get().getResources().getDimension(DimenResources.MenuButtonWidth);
		int height = (int) activityRef.get().getResources().getDimension(DimenResources.MenuButtonHeight);
		LayoutInflater factory = LayoutInflater.from(activityRef.get());
		View dialogView = factory.inflate(getLayoutId(), null);
		cancelButton = (Button)dialogView.findViewById(ViewIds.buttonCancel);
		titleView = (TextView)dialogView.findViewById(ViewIds.textViewTitle);
		optionsLayout = (LinearLayout)dialogView.findViewById(ViewIds.linearLayoutOptions);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Each button gets a 3-pixel top margin separating it from the one above.
		params.setMargins(0, 3, 0, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
		cancelButton.setOnClickListener(new OptionsMenuCancelListener(OptionsMenuDialog.this));
		// With no title, titleView keeps whatever visibility the layout gives it.
		if(null!= title && !title.equalsIgnoreCase("")) 
		{
			titleView.setText(title);
			titleView.setVisibility(Button.VISIBLE);
		}
		// One params object is shared by all buttons. Each NavButton becomes a child of
		// optionsLayout, so a button that already has a parent makes addView throw
		// IllegalStateException.
		Iterator<NavButton> it = options.iterator();
		while(it.hasNext()) {
			NavButton button = it.next();
			button.setLayoutParams(params);
			optionsLayout.addView(button);
		}

		builder.setView(dialogView);
		dialog = builder.create();
		// Cancelable, so the back key closes it; the dismiss listener then clears dialogShowing.
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new OptionsMenuDismissListener(this));
		return dialogView;
	}

	public void show() {
		if(null==activityRef.get() || activityRef.get().isFinishing())return;
		if (dialog != null && !dialogShowing) {
			dialog.show();
			dialogShowing = true;
		}
	}

	public void close() {
		// The flag is cleared even when the activity is gone, so a later menu is not blocked.
		if(null!=activityRef.get() && !activityRef.get().isFinishing() && dialog != null) dialog.cancel();
		dialogShowing = false;
	}

	protected int getLayoutId() { 
		return LayoutResources.abbey_dialog_menu; 
	}

}
