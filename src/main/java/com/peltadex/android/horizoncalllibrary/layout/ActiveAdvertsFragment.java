/*
 * Lists advert messages that still have a positive balance and plays their voicemails. Each
 * onResume runs loadAdverts, which queries the chat database and then either binds a cursor-backed
 * AdvertListAdapter to the list or shows the empty layout. onCreateView must run first, because it
 * stores both views in static fields. All state lives in static fields, so every instance shares
 * the latest adapter, database, views and PlaybackUpdateTask. The two date helpers turn raw
 * timestamps into short display strings and also write a local-time Date into the caller's
 * converted argument.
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

public class ActiveAdvertsFragment extends Fragment {
    protected static AdvertListAdapter adapter;
    static final String logTag = ActiveAdvertsFragment.class.getName();
    protected static ChatDatabaseHelper dbHelper = null;
    protected static SQLiteDatabase database = null;
    protected static ListView advertsList = null;
    protected static RelativeLayout noAdvertsLayout = null;
    /**
     * Holds the last task started by playVoicemail; stopVoicemail and the next playVoicemail call
     * check it to toggle playback.
     */
    protected static PlaybackUpdateTask voicemailPlayer = null;
    protected static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM H:mm",
            Locale.getDefault());
    protected static final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm",
            Locale.getDefault());

    /**
     * Reads fixed digit positions from the decimal form of layoutResid: 2–3 month, 4–5 day, 6–7
     * hour, 8–9 minute and 10–11 second. The first two digits are ignored and the current year is
     * used. Fewer than twelve digits throws StringIndexOutOfBoundsException, and month 00 throws
     * on the month-name lookup.
     */
    public static String formatTimestamp(long layoutResid, Date converted) {
        String firstResponseTime = String.valueOf(layoutResid);
        String respHour = firstResponseTime.substring(6, 8);
        String respMins = firstResponseTime.substring(8, 10);
        String respSec = firstResponseTime.substring(10, 12);
        String respMon = firstResponseTime.substring(2, 4);
        String month_name = new DateFormatSymbols().getMonths()[Integer.valueOf(respMon) - 1];
        if (month_name.length() > 3) month_name = month_name.substring(0, 3);
        String respDay = firstResponseTime.substring(4, 6);
        Calendar calendar = new GregorianCalendar();
        int day;
        int month;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        boolean today = ((day == Integer.valueOf(respDay) && (month + 1 == Integer.valueOf(respMon))));
        TimeZone tz = TimeZone.getDefault();
        Calendar now = Calendar.getInstance(tz);
        long offsetInMillis = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
        // Integer division drops part hours, so a zone of +5:30 adds 5 and one of -3:30 adds -3.
        int offsetHours = (int) (offsetInMillis / (60 * 60 * 1000));

        // Adding the offset is not wrapped to 0–23, so the hour can be 25 or -1. Calendar.set
        // rolls that over into the next or previous day, and the shown hour, day and month, and
        // the today check, are read from it.
        int hourToUse = Integer.valueOf(respHour) + offsetHours;

        // The year comes from the current clock while month and day come from the input, so an
        // input from an earlier year is placed in this year.
        now.set(now.get(Calendar.YEAR), Integer.valueOf(respMon) - 1, Integer.valueOf(respDay), hourToUse,
                Integer.valueOf(respMins), Integer.valueOf(respSec));
        // converted receives the shifted instant before the hour, day and month fields are read
        // back.
        converted.setTime(now.getTime().getTime());

        hourToUse = now.get(Calendar.HOUR_OF_DAY);
        respDay = (now.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + now.get(Calendar.DAY_OF_MONTH);
        month_name = new DateFormatSymbols().getMonths()[now.get(Calendar.MONTH)];
        if (month_name.length() > 3) month_name = month_name.substring(0, 3);
        today = (day == now.get(Calendar.DAY_OF_MONTH)) && (month == now.get(Calendar.MONTH));

        // Worked example: digits xx0315093045 in a UTC+2 zone give hour 11 and minutes 30. The
        // result is "11:30" when the rolled date is today, and "11:30 ,15 Mar" otherwise, with the
        // month name taken from the default locale and cut to three letters. The minutes always
        // stay as they were in the input.
        String formattedDate = String.valueOf(hourToUse) + ":" + respMins + (today ? "" : " ," + respDay + " " + month_name);

        return formattedDate;
    }

    /**
     * Returns "42 secs" for 42; zero or a negative value gives an empty string.
     */
    protected String formatSeconds(int timeInSeconds) {
        return ((timeInSeconds > 0) ? (timeInSeconds + " secs") : "");
    }

    /**
     * Parses dialTime, given with colons, as yyyy-MM-dd HH:mm:ss in the default zone and formats
     * it with DateUtils after adding the zone offset. It appends the poll time in brackets only
     * when the dial time is more than a minute after it. On any failure, including a null
     * dialTime, the input is returned as it stands, with its colons already turned into dashes if
     * the replace ran.
     */
    public String formatMessageDate(String dialTime, String pollTime, Date converted) {
        String message;
        TimeZone tz = TimeZone.getDefault();
        timeFormat.setTimeZone(tz);
        dateTimeFormat.setTimeZone(tz);
        try {
            // Colons become dashes to match the HH-mm-ss pattern; the date part has no colons, so
            // only the time changes.
            dialTime = dialTime.replace(":", "-");
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()); // Format of the date defined in the input String
            Date date = sdfInput.parse(dialTime);
            converted.setTime(date.getTime());
            long initialMillis = date.getTime();
            int dFormatFlags = DateUtils.FORMAT_SHOW_TIME;
            //check if the date was sent today
            if (!MessagesActivity.isToday(date)) {
                // Today's messages show only the time, while other days also show the date with an
                // abbreviated month; the poll text uses the same flags.
                dFormatFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
            }

            // Initially display just the dial time without comparing with poll time
            String pollTimeTxt = "";
            // A null or empty pollTime leaves the bracketed text empty.
            if (StringUtils.isNotEmpty(pollTime)) {
                pollTime = pollTime.replace(":", "-");
                sdfInput = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()); // Format of the date defined in the input String
                date = sdfInput.parse(pollTime);
                long pollMillis = date.getTime();
                //check if dial time and poll time difference is more than 1 min
                if (isLongerThanMinute(converted, date)) {
                    tz = TimeZone.getDefault();
                    long initialTimeMillis = pollMillis + tz.getOffset(pollMillis);
                    pollTimeTxt = " (" + DateUtils.formatDateTime(getActivity(), initialTimeMillis, dFormatFlags) + ")";
                }
            }
            // The zone offset at that instant is added before formatting, so the shown clock is
            // the parsed time plus the offset; for example, 09:30 parsed in a UTC+2 zone shows as
            // 11:30.
            long initialTimeMillis1 = initialMillis + tz.getOffset(initialMillis);
            message = DateUtils.formatDateTime(getActivity(), initialTimeMillis1,
                    dFormatFlags);
            TimeZone timeZ = TimeZone.getDefault();
            Calendar now = Calendar.getInstance(timeZ);
            int msOffset = now.get(Calendar.ZONE_OFFSET);
            long dstOffset = now.get(Calendar.DST_OFFSET);
            int hoursOffset = (int) ((msOffset + dstOffset) / (60 * 60 * 1000));
            // converted moves by the current whole-hour zone plus DST offset, matching the display
            // shift, and Date.setHours rolls past midnight into the next day.
            converted.setHours(converted.getHours() + hoursOffset);
            message += pollTimeTxt;
        } catch (Exception e) {
            message = dialTime;
            Session.logError(logTag, "Bad Date");
        }
        return message;
    }

    /**
     * Requires onCreateView to have stored advertsList and noAdvertsLayout; any exception,
     * including one from a null view, is only logged.
     */
    public void loadAdverts() {
        String statement;
        try {
            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();
            // Joins Messages to Adverts on Messages._id = Adverts.fMessageID and keeps rows of the
            // advert message type whose CurrentBalance is above zero.
            statement = "SELECT * FROM Messages, Adverts WHERE " + ChatDatabaseHelper.joinWithDot("Messages",
                    "Type") + "=" + (int) MessageType.Advert.getCode() + " AND " + ChatDatabaseHelper.joinWithDot("Messages",
                    "_id") + "=" + ChatDatabaseHelper.joinWithDot("Adverts",
                    "fMessageID") + " AND " + ChatDatabaseHelper.joinWithDot("Adverts",
                    "CurrentBalance") + " > 0";
            Cursor cursor = database.rawQuery(statement, null);
            // A non-empty cursor goes to a new adapter; an empty result drops the adapter and
            // shows the no-adverts layout instead.
            if (cursor.getCount() > 0) {
                noAdvertsLayout.setVisibility(View.GONE);
                adapter = new AdvertListAdapter(this, getActivity(), cursor);
                advertsList.setAdapter(adapter);
            } else {
                adapter = null;
                advertsList.setAdapter(null);
                noAdvertsLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Session.logError(logTag, "Messages Table error!", e);
        }
    }

    /**
     * Toggles playback. If a voicemail is playing, it is stopped, the list is reloaded and nothing
     * new starts; otherwise a new task starts, unless activity is null. Errors are logged and
     * reported through activity.
     */
    public void playVoicemail(Activity activity, int vmCallId,
                              int timeZoneOffsetMins, boolean isActivated, int playbackGain, String fileName) {
        try {
            if (stopVoicemail()) {
                refreshAdverts();
            } else {
                if (activity != null) {
                    voicemailPlayer = new PlaybackUpdateTask(this, vmCallId,
                            timeZoneOffsetMins, isActivated, playbackGain, fileName, false);
                    // Started with an empty parameter array; the task takes its data from its
                    // constructor.
                    voicemailPlayer.execute(new PlaybackParams[]{});
                }
            }
        } catch (Exception e) {
            Session.logError(logTag, "PlayVoicemail Exception", e);
            MainActivity.showErrorMessage(activity, Strings.voicemailPlaybackError);
        }
    }

    /**
     * Works in whole seconds: TimeUnit truncates, so a 60.9 s difference counts as 60 and returns
     * false, while 61 s returns true.
     */
    protected boolean isLongerThanMinute(Date now, Date dialTime) {

        long diff = now.getTime() - dialTime.getTime();
        if (TimeUnit.MILLISECONDS.toSeconds(diff) > 60) return true;
        return false;
    }

    protected void refreshAdverts() {
        try {
            loadAdverts();
        } catch (Exception e) {
            Session.logError(logTag, "Exception updating screen", e);
        }
    }

    /**
     * Returns true only when a task exists and reports that it is playing; the stopped task stays
     * in the field.
     */
    public boolean stopVoicemail() {
        boolean stopped = false;
        if (voicemailPlayer != null && voicemailPlayer.isPlaying()) {
            voicemailPlayer.stop();
            stopped = true;
        }
        return stopped;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.active_adverts_fragment, container, false);
        // Stored in static fields so loadAdverts, which runs later, can reach the views.
        advertsList = view.findViewById(ViewIds.listViewAdverts);
        noAdvertsLayout = view.findViewById(ViewIds.relativeLayoutNoAdverts);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment returns to the foreground, so adverts whose balance
        // reached zero drop out.
        loadAdverts();
    }
}
