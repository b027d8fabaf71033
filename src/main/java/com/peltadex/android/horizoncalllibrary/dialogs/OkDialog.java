/*
 * One-button message dialog. The constructor inflates the layout and wires the confirm button to
 * dismiss. It then posts CreateDialogTask to the UI thread, which builds the AlertDialog into the
 * static dialog field, and show posts ShowDialogTask the same way. Because dialog is static, every
 * OkDialog instance shares it, and the most recently built one replaces earlier ones.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.lang.ref.WeakReference;

public class OkDialog {
	
	protected static AlertDialog dialog;
	protected Button confirmButton;
	protected TextView messageView;
	protected final WeakReference<Activity> activityRef;
	protected String title;
	protected String message; 
	protected View view;
	
	public OkDialog(Activity activity, String title, String message)
	{
		activityRef = new WeakReference<Activity>(activity);
		this.title = title;
		this.message = message;
		this.view = createView();
	}
	
	protected View createView() {
		if(null==activityRef)return null;
		LayoutInflater factory = LayoutInflater.from(activityRef.get());
		View dialogView = factory.inflate(getLayoutId(), null);
		confirmButton = (Button)dialogView.findViewById(ViewIds.buttonConfirm);
		messageView = (TextView)dialogView.findViewById(ViewIds.textViewMessage);
		confirmButton.setOnClickListener(new OkDialogClickListener(OkDialog.this));
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
		// A title is set only when it is non-null and non-empty; otherwise the dialog has no
		// title.
		if(title != null && !title.equalsIgnoreCase(""))builder.setTitle(title);
		messageView.setText(message);
		builder.setView(dialogView);
		// Creation is posted rather than done inline, so right after the constructor returns,
		// dialog may still be null or hold another instance's dialog.
		activityRef.get().runOnUiThread(new CreateDialogTask(OkDialog.this, builder));
		
		return dialogView;
	}
	
	public void show() {
		// Does nothing if the activity has been collected or is finishing, if no dialog exists
		// yet, or if it is already showing.
		if(null==activityRef.get() || activityRef.get().isFinishing())return;
		if (null!=dialog && !dialog.isShowing()) {
			activityRef.get().runOnUiThread(new ShowDialogTask(OkDialog.this));
		}
	}
	
	public void dismiss() {
		if(null==activityRef.get() || activityRef.get().isFinishing())return ;
		// cancel() also dismisses the dialog.
		if(null!=dialog) dialog.cancel();
	}
	
	/**
	 * Overriding layouts must still contain buttonConfirm and textViewMessage, because createView
	 * looks both up and uses them directly.
	 */
	protected int getLayoutId() { 
		return LayoutResources.abbey_dialog_ok; 
	}

}
