/*
 * Loads a contact's photo off the UI thread and shows it in an ImageView, but only if the view
 * still carries the tag it had when the task was built. doInBackground turns the raw parameters
 * into a Long array and passes them to queryPhoto, which tries several photo sources.
 * onPostExecute hands the bitmap to showPhoto. showPhoto checks the view's current tag against the
 * tag captured in the constructor, then posts an ImageBitmapUpdater to the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.lang.ref.WeakReference;

public class ContactPhotoTask extends ActivityTask {

	/**
	 * Held weakly so a pending task does not keep the view alive; if the view has been collected,
	 * showPhoto simply returns.
	 */
	private final WeakReference<ImageView> imageViewRef;
	/**
	 * Snapshot of the view's tag at construction, with a null tag stored as "", used later to tell
	 * whether the view was rebound.
	 */
	private final String expectedTag;
	private Activity activity;

	public ContactPhotoTask(final Activity activity, final ImageView imageView) {
		super(activity, false);
		this.activity = activity;
		imageViewRef = new WeakReference<ImageView>(imageView);
		expectedTag = (imageView.getTag() == null) ? "" : imageView.getTag().toString();
	}

	/**
	 * Walks every phone row of contact id[0] and stops at the first row that yields a bitmap. For
	 * each row it tries the profile picture for the normalized number, then the profile picture
	 * for that number's alias, then the stored contact photo. It returns null when there are no
	 * rows, nothing is found, or any exception is thrown.
	 */
	protected Bitmap queryPhoto(final Long... id) {
		Cursor photoCursor = null;
		try {
			photoCursor = UserSettingsStore.getContext().getContentResolver()
					.query(Phone.CONTENT_URI,
							null, Phone.CONTACT_ID + " = " + id[0], null, null);
			final int count = (photoCursor == null) ? 0 : photoCursor.getCount();
			if (count > 0) {
				while (photoCursor != null && photoCursor.moveToNext()) {
					final String number = photoCursor.getString(photoCursor.getColumnIndex(Phone.NUMBER));
					try {
						final long phoneNumber = Long.parseLong(Session.normalizeNumber(number));
						Bitmap skPhotoBitmap = Session.toBitmap(Session.getProfilePicture(getActivity(), phoneNumber));
						if (skPhotoBitmap == null) {
							skPhotoBitmap = Session.toBitmap(Session.getProfilePicture(getActivity(),
									Session.getAliasForUserExt(phoneNumber)));
						}
						if (skPhotoBitmap == null) {
							skPhotoBitmap = Session.loadContactPhoto(getActivity(), id[0].longValue(), true, true);
						}
						if (skPhotoBitmap != null) {
							return skPhotoBitmap;
						}
					} catch (final NumberFormatException e) {
						// Skip numbers that cannot be parsed and try the next one.
					}
				}
			}
			return null;
		} catch (final Exception e1) {
			return null;
		} finally {
			// Runs on every exit, including the early return from inside the loop, so the cursor
			// is closed exactly once.
			if (photoCursor != null && !photoCursor.isClosed()) {
				photoCursor.close();
			}
		}
	}

	protected void showPhoto(final Bitmap skPhotoBitmap) {
		// The tag comparison ignores case, and a view whose tag is now null never receives a
		// photo.
		if (isCancelled() || (imageViewRef == null) || (imageViewRef.get() == null)) { return; }
		// Verify the imageview tag didn't change.
		if ((imageViewRef.get().getTag() == null)
				|| (imageViewRef.get().getTag().toString() == null)
				|| !imageViewRef.get().getTag().toString().equalsIgnoreCase(expectedTag)) { return; }
		final ImageView imageView = imageViewRef.get();
		if (skPhotoBitmap != null && skPhotoBitmap != null) {
			activity.runOnUiThread(new ImageBitmapUpdater(this, imageView, skPhotoBitmap));
		}
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		// Callers that pass one id (execute(contactId)) hand over an Object[], not a Long[]
		final Bitmap skPhotoBitmap = queryPhoto(java.util.Arrays.copyOf(params, params.length, Long[].class));
		return skPhotoBitmap;
	}

	@Override
	protected void onPostExecute(final Object result) {

		showPhoto((Bitmap) result);
	}
}
