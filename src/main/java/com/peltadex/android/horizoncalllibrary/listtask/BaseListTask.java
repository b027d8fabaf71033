/*
 * SmsUploader that also keeps a ListView for subclasses. Both constructors pass the same upload
 * arguments to the superclass. The second also calls setMode once the superclass is built.
 */
package com.peltadex.android.horizoncalllibrary.listtask;

import android.app.Activity;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.upload.SmsUploader;

public class BaseListTask extends SmsUploader {

	protected ListView listView;
	
	public BaseListTask(Activity activity, ListView listView, long id, String destNumAndDomain, String text,
			String keyDetails) {
		super(activity, id, destNumAndDomain, text, keyDetails);
		this.listView = listView;
	}
	
	public BaseListTask(Activity activity, ListView listView, long id, String destNumAndDomain, String text,
			String keyDetails, int mode) {
		super(activity, id, destNumAndDomain, text, keyDetails);
		this.listView = listView;
		setMode(mode);
	}

}
