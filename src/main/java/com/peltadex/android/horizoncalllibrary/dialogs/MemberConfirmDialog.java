/*
 * Confirm dialog tied to one member id, and the MemberGetMemberEnabled setting picks what
 * confirming does. When it is on, the member's friendly name is fetched on a worker thread and
 * shown as a toast; when it is off, an invite task is started. The lookup result is awaited, so
 * onConfirm returns only after the request finishes, and both paths then fall through to the
 * parent's confirm handling.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.InviteUserTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

@SuppressWarnings("unused")
public class MemberConfirmDialog extends ConfirmCancelDialog {
	
private static final String TAG = MemberConfirmDialog.class.getName();	
	protected Activity activity;
	protected String memberId;
	
	public MemberConfirmDialog(Activity activity, String title, String message, final String memberId) {
		super(activity, title, message);
		this.activity = activity;
		this.memberId = memberId;
	}
	
	

	@Override
	protected View createView() {
		View v = super.createView();
		return v;
	}

	@Override
	public boolean onConfirm() {
	    if(UserSettingsStore.getBoolean(SettingKey.MemberGetMemberEnabled))
	    {
			// A single-thread executor runs MemberNameLookup; shutdown right after submit still
			// lets the queued task finish, then releases the thread.
			ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
			Callable<String> worker = new MemberNameLookup(MemberConfirmDialog.this);
			Future<String> result = service.submit(worker);
			service.shutdown();
			
			try {
				// get() blocks the calling thread until the lookup returns or throws.
				String name = result.get();
				boolean isString = false;
				//Check to see if the response was a status code or a friendly name
				try{
					Integer.parseInt(name);
				} 
				catch(Exception e) {
					isString = true;
				}
				// Example: a reply of 404 parses as a number, so no toast; "No Response" fails to
				// parse and is shown; an empty string is skipped by the length check.
				if(name.length() > 0 && isString )
					Toast.makeText(activity.getApplicationContext(), name, Toast.LENGTH_SHORT).show();
			} catch (ExecutionException e) {
				Session.logError(TAG, "Exception executing DbAdmin request. ", e);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so code further up can still see the interruption;
				// no toast is shown in that case.
				Thread.currentThread().interrupt();
			}
		}
		else
    	{
			// The invite path gets a single empty-string argument.
			InviteUserTask task = new InviteUserTask(activity, memberId);
			task.executeSafely(new String[]{""});
    	}
		
		return super.onConfirm();
	}

}
