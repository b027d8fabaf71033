/*
 * DialogFragment that shows a message in the inflated OK layout under the app icon and a title,
 * and closes through MessageDialogClickListener. Title and message are plain fields, not stored in
 * the arguments Bundle. setTitle2 and setMessage must therefore be called before onCreateDialog
 * reads them.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class MessageDialogFragment extends DialogFragment {


	protected String title = "";
	protected String message = "";

	/**
	 * Only the number is put into the arguments; nothing in this class reads it back.
	 */
	public static MessageDialogFragment newInstance(int number) {
		MessageDialogFragment frag = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putInt("number", number);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The message is copied into the TextView at this point, so calling setMessage after the
	 * dialog is created does not change the displayed text.
	 */
	protected View createView() {
		LayoutInflater factory = getActivity().getLayoutInflater();
        final View textEntryView = factory.inflate(LayoutResources.abbey_dialog_ok, null);
        Button button = (Button)textEntryView.findViewById(ViewIds.buttonConfirm);
        TextView textView = (TextView)textEntryView.findViewById(ViewIds.textViewMessage);
        textView.setText(message);
        button.setOnClickListener(new MessageDialogClickListener(this));
        return textEntryView;
	}

	public MessageDialogFragment() {

	}

	public void setTitle2(String t) {
		title = t;
	}

	public void close() {
		dismiss();
	}

	public void setMessage(String m) {
		message = m;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
		.setView(createView())
		.setIcon(DrawableIds.icon_app)
		.setTitle(title)
		.create();
	}
}
