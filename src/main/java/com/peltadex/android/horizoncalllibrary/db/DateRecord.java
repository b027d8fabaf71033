/*
 * Holds a counted time window (start and end times, a count and a maximum), a label, a tag and a
 * raw date string that formatDate reparses for display. All state is set once in the constructor
 * and read back through getters.
 */
package com.peltadex.android.horizoncalllibrary.db;

import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateRecord {

    protected long startTime;
    protected long endTime;
    protected int count;
    protected int maxCount;
    protected int remaining;
    protected long createdAt;

    protected String label, dateText, tag;

    public DateRecord(long startTime, long endTime, int count, int maxCount,
	    String label, String dateText, String tag) {
	this.startTime = startTime;
	this.endTime = endTime;
	this.count = count;
	this.maxCount = maxCount;
	// remaining starts equal to maxCount, and no method in this class changes it, so getRemaining
	// returns the constructor's maxCount.
	this.remaining = maxCount;

	// createdAt is the wall-clock time in milliseconds when the object is built, independent of
	// the startTime passed in.
	final Calendar cal = Calendar.getInstance();
	this.createdAt = cal.getTimeInMillis();

	this.label = label;
	this.dateText = dateText;
	this.tag = tag;
    }

    public long getStartTime() {
	return startTime;
    }

    public long getEndTime() {
	return endTime;
    }

    public int getCount() {
	return count;
    }

    public int getMaxCount() {
	return maxCount;
    }

    public int getRemaining() {
	return remaining;
    }

    public long getCreatedAt() {
	return createdAt;
    }

    public String getLabel() {
	return label;
    }

    public String getTag() {
	return this.tag;
    }

    public String formatDate() {
	Calendar cal = Calendar.getInstance();
	final String formatTime = "yyyy-MM-dd HH-mm-ss";

	String out = "Bad Date";

	final SimpleDateFormat sdf = new SimpleDateFormat(formatTime, Locale
		.getDefault());
	try {
	    // dateText must use hyphens in the time part as well. A time written with colons stops the
	    // parse at the first colon, which raises ParseException and leaves out as "Bad Date".
	    cal.setTime(sdf.parse(this.dateText));
	    out = CallUtils.formatLocalTimestamp(cal);
	} catch (final ParseException e) {
	}

	return out;
    }
}
