/*
 * Follows one video transcode into a file for the quick contact chooser and drives its progress
 * dialog. Completion logs timing and size and checks the upload size limit, failure and cancel
 * close the chooser, and progress updates the bar.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.SystemClock;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.io.File;

class VideoTranscodeListener2 implements net.ypresto.androidtranscoder.MediaTranscoder.Listener 
{
	final QuickContactChooserActivity chooser;
	final long startTime;
	final File file;
	final Activity activity;
	VideoTranscodeListener2(QuickContactChooserActivity chooser, long startTime, File file, Activity activity)
	{
		this.chooser = chooser;
		this.startTime = startTime;
		this.file = file;
		this.activity = activity;
	}

	@Override
	public void onTranscodeCompleted()
	{
		// Elapsed time is uptime minus startTime, so startTime must come from
		// SystemClock.uptimeMillis.
		Session.logError(QuickContactChooserActivity.TAG, "transcoding took " + (SystemClock.uptimeMillis() - this.startTime) + "ms");
		// Integer division: a file of 2047 bytes logs as 1 KB.
		Session.logError(QuickContactChooserActivity.TAG, "Compressed file size: " + this.file.length() / 1024L + " KB");
		this.chooser.progressDialog.dismissProgress();
		
		// Over the stored byte limit, the chooser finishes and the too-large notice is shown;
		// within the limit, nothing more happens here.
		if (this.file.length() > UserSettingsStore.getInt(SettingKey.MaxUploadMessageBytes))
		{
			 activity.finish();
			 MainActivity.showFileTooLarge();
		}

	}

	@Override
	public void onTranscodeProgress(double arg0)
	{
		// Negative progress switches the bar to indeterminate. Otherwise the fraction is mapped
		// onto 0 to 1000, so 0.4237 becomes 424.
		if (this.chooser.progressDialog != null)
			if (arg0 < 0.0D)
			{
				this.chooser.progressDialog.progressBar.setIndeterminate(true);
			}
			else
			{
				this.chooser.progressDialog.progressBar.setIndeterminate(false);
				this.chooser.progressDialog.progressBar.setProgress((int)Math.round(1000.0D * arg0));
			}
	}

	@Override
	public void onTranscodeFailed(Exception arg0)
	{
		this.chooser.progressDialog.dismissProgress();
		Session.logError(QuickContactChooserActivity.TAG, "Failed to transcode video. " + arg0);
		MainActivity.showTranscodeFailed();
		this.activity.finish();
	}

	@Override
	public void onTranscodeCanceled()
	{
		this.chooser.progressDialog.dismissProgress();
		this.activity.finish();
	}
}
