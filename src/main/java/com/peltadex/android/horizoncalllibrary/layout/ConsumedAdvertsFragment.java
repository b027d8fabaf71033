/*
 * Lists adverts whose current balance has reached zero or below, and formats message and header
 * timestamps for their rows. onCreateView stores the list and empty-state views in static fields.
 * onResume then runs loadAdverts, which queries the chat database and either installs a new
 * AdvertListAdapter2 or shows the empty layout. The adapter calls back here for date formatting,
 * playback and refresh. Playback runs through one static PlaybackTask, which lets a tap either
 * stop current audio or start new audio. Views, adapter and player are all static, so every
 * instance of this fragment shares them.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.voicemail.PlaybackParams;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ConsumedAdvertsFragment extends Fragment {
	final static String TAG = ConsumedAdvertsFragment.class.getName();

	protected static AdvertListAdapter2 adapter;
	protected static ChatDatabaseHelper databaseHelper = null;
	protected static SQLiteDatabase database = null;

	protected static ListView listView = null;
	protected static RelativeLayout noAdvertsLayout = null;

	protected static PlaybackTask voicemailPlayer = null;
	
	/**
	 * formatMessageDate resets the time zone of these shared formatters to the current default on
	 * each call.
	 */
	protected static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM H:mm", Locale.getDefault());
	protected static final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());

	/**
	 * Needs at least twelve digits; a shorter value throws StringIndexOutOfBoundsException. A
	 * month of 00 indexes the month names at -1. The year comes from the current clock. updateDate
	 * receives the shifted instant, and the result is "H:mm" for today or "H:mm ,dd Mon"
	 * otherwise.
	 */
	public static String formatTimestamp(long timeStamp, Date updateDate) {
		// Digits 2-11 of the timestamp hold month, day, hour, minute and second
		String date = String.valueOf(timeStamp);
		String hour = date.substring(6, 8);
		String minutes = date.substring(8, 10);
		String seconds = date.substring(10, 12);

		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] monthNames = symbols.getMonths();

		String monthString = date.substring(2, 4);
		String month = monthNames[Integer.valueOf(monthString) - 1];
		month = (month.length() > 3) ? month.substring(0, 3) : month;
		String day = date.substring(4, 6);

		Calendar now = new GregorianCalendar();
		int dayNow = now.get(Calendar.DAY_OF_MONTH);
		int monthNow = now.get(Calendar.MONTH) + 1;
		boolean today = false;
		if (dayNow == Integer.valueOf(day)) {
			if (monthNow == Integer.valueOf(monthString)) {
				today = true;
			}
		}

		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		int tzOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		// Whole hours only. Integer division truncates, so a +5:30 zone (19,800,000 ms) gives 5
		// and the half hour is dropped.
		tzOffset = tzOffset / (3600 * 1000);

		// The hour is not wrapped here. For example, 23 with an offset of +2 becomes 25, which
		// the Calendar below rolls into the next day; the shown hour, day and month come from it.
		hour = String.valueOf(Integer.valueOf(hour) + tzOffset);

		// set leaves the MILLISECOND field untouched, so it keeps the current clock's value.
		cal.set(cal.get(Calendar.YEAR), Integer.valueOf(monthString)-1, 
				Integer.valueOf(day), Integer.valueOf(hour), 
				Integer.valueOf(minutes), Integer.valueOf(seconds));
		
		Date d = cal.getTime();
		int dayShown = cal.get(Calendar.DAY_OF_MONTH);
		hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		day = ((dayShown < 10) ? "0" : "") + dayShown;
		month = monthNames[cal.get(Calendar.MONTH)];
		month = (month.length() > 3) ? month.substring(0, 3) : month;
		// Recomputed after the shift, so a time pushed past midnight no longer counts as today.
		today = (dayShown == dayNow) && (cal.get(Calendar.MONTH) + 1 == monthNow);
		
		updateDate.setTime(d.getTime());

		// The hour is not zero-padded, while the minutes keep the timestamp's two digits. For
		// example, hour 9 and minutes 05 give "9:05".
		String result = hour + ":" + minutes + ((today) ? "" : " ," + day + " " + month);

		return result;
	}

	/**
	 * Returns an empty string for zero or negative seconds; for example, 42 gives "42 secs".
	 */
	protected String formatDuration(int duration) {
		String result = "";

		if (duration > 0) {
			result = duration + " secs";
		}

		return result;
	}

	/**
	 * Parses messageDate, writes the parsed instant into updateDate and returns it formatted. The
	 * read time is added in parentheses when the message time is more than a minute after it.
	 */
	public String formatMessageDate(String messageDate, String readDate, Date updateDate) {
		TimeZone tz = TimeZone.getDefault();
		timeFormat.setTimeZone(tz);
		dateTimeFormat.setTimeZone(tz);
		
		String result;
		try {

			// Colons become dashes, so text in either "HH:mm:ss" or "HH-mm-ss" form parses with
			// the single pattern. If parsing fails later, this converted string becomes the
			// fallback result.
			messageDate = messageDate.replace(":", "-");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
			Date date = df.parse(messageDate);
			updateDate.setTime(date.getTime());
			long time = date.getTime();

			// Today's messages show the time only; messages from other days add an abbreviated
			// date.
			int flags = DateUtils.FORMAT_SHOW_TIME;
			if (!MessagesActivity.isToday(date)) {
				flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
			}

			String read = "";
			if (StringUtils.isNotEmpty(readDate)) {
				readDate = readDate.replace(":", "-");
				df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
				Date rDate = df.parse(readDate);
				long readTime = rDate.getTime();

				// Argument order matters. The difference is message time minus read time, so a
				// read time later than the message is never shown.
				if (isOverAMinuteApart(date, rDate)) {
					// The zone offset is added before formatting, which moves the shown time
					// forward by that offset; in a +2 zone the time shows two hours later.
					read = " (" + DateUtils.formatDateTime(getActivity(), readTime + TimeZone.getDefault().getOffset(readTime), flags) + ")";
				}
			}

			result = DateUtils.formatDateTime(getActivity(), time + TimeZone.getDefault().getOffset(time), flags)
					+ read;
			
			Calendar cal = Calendar.getInstance(tz);
			int tzOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
			tzOffset = tzOffset / (3600 * 1000);
			
			// updateDate gets the same shift in whole hours, truncated as in formatTimestamp.
			// Date.setHours carries any overflow into the next day.
			updateDate.setHours(updateDate.getHours() + tzOffset);

		} catch (Exception e) {
			// Covers parse failures and a null messageDate, which throws at replace; in that case
			// null is returned.
			result = messageDate;
			Session.logError(TAG, "Bad Date");
		}

		return result;
	}

	/**
	 * Selects every column of both tables, joined on Messages _id equal to Adverts fMessageID, for
	 * Advert-type messages whose current balance is zero or less. listView and noAdvertsLayout
	 * must already be set by onCreateView; if they are null, the exception is logged.
	 */
	public void loadAdverts() {
		try {
			databaseHelper = ChatDatabaseHelper.getInstance();
			database = databaseHelper.getWritableDatabase();

			String sql = "SELECT * FROM " + "Messages" + ", " + "Adverts" + " WHERE "
					+ ChatDatabaseHelper.joinWithDot("Messages", "Type") + "=" + MessageType.Advert.getCode()
					+ " AND " + ChatDatabaseHelper.joinWithDot("Messages", "_id") + "="
					+ ChatDatabaseHelper.joinWithDot("Adverts", "fMessageID")
					+ " AND " + ChatDatabaseHelper.joinWithDot("Adverts", "CurrentBalance")
					+ " <= 0";

			Cursor cursor = database.rawQuery(sql, null);

			if (cursor.getCount() > 0) {

				noAdvertsLayout.setVisibility(View.GONE);

				adapter = new AdvertListAdapter2(this, getActivity(), cursor);
				listView.setAdapter(adapter);
			} else {
				noAdvertsLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Session.logError(TAG, "Messages Table error!", e);
		}
	}

	public void playVoicemail(Activity activity, int messageId, 
			int direction, boolean isInbound, int status, String path) {
		try {
			// A call while audio plays stops it and reloads the list instead of starting anything.
			// A null activity starts nothing.
			if (stopVoicemailIfPlaying()) {
				refresh();
			} else {
				if (activity != null) {
					voicemailPlayer = new PlaybackTask(this, messageId, 
							direction, isInbound, status, path, false);
					voicemailPlayer.executeSafely(new PlaybackParams[0]);
				}

			}
		} catch (Exception e) {
			Session.logError(TAG, "PlayVoicemail Exception", e);
			MainActivity.showMessage(activity, Strings.playVoicemailError);
		}
	}

	/**
	 * Requires strictly more than 60 whole seconds, measured as date1 minus date2. 61,000 ms gives
	 * true; 60,999 ms truncates to 60 and gives false; any negative difference gives false.
	 */
	protected boolean isOverAMinuteApart(Date date1, Date date2) {
		boolean result = false;

		long difference = date1.getTime() - date2.getTime();

		long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);

		if (seconds > 60) {
			result = true;
		}

		return result;
	}

	/**
	 * Re-runs the query so the list picks up deletions and playback changes.
	 */
	protected void refresh() {
		try {
			loadAdverts();
		} catch (Exception e) {
			Session.logError(TAG, "Exception updating screen", e);
		}
	}

	/**
	 * Returns true only when it stopped running playback, which callers treat as meaning the tap
	 * was a stop.
	 */
	public boolean stopVoicemailIfPlaying() {
		boolean result = false;

		if ((voicemailPlayer != null) && voicemailPlayer.isPlaying()) {
			voicemailPlayer.stop();
			result = true;
		}

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(LayoutResources.consumed_adverts_fragment, container, false);

		listView = (ListView) fragmentView.findViewById(ViewIds.listViewAdverts);
		noAdvertsLayout = (RelativeLayout) fragmentView.findViewById(ViewIds.relativeLayoutNoAdverts);

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		loadAdverts();
	}
}
