package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class CallUtils
{
	private static final String TAG = CallUtils.class.getName();

	private CallUtils(){}

	public static int timeDifferenceSeconds(String timestampUTC)
	{
		int difference = 0;

		try
		{
			Calendar calLocal = Calendar.getInstance(TimeZone.getDefault());
			Calendar calTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			
			// The pattern uses dashes in the time part, e.g. "2000-01-02 03-04-05", so colons fail
			// to parse and the result is 0.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			Date date = simpleDateFormat.parse(timestampUTC);

			calTimestamp.setTime(date);
			// These calls format values and discard the result; they do not change either
			// calendar.
			formatUtcTimestamp(calLocal);
			formatUtcTimestamp(calTimestamp);

			long local = calLocal.getTimeInMillis();
			long timestamp = calTimestamp.getTimeInMillis();

			// A positive result means the timestamp is still in the future. The cast to int
			// truncates differences beyond about 68 years.
			difference = (int)((timestamp - local)/1000);
		}
		catch (ParseException pe)
		{
			// Do nothing			
		}

		return difference;
	}

	public static int booleanToInt(boolean isTrue)
	{
		int bool = 0;
		
		if (isTrue)
		{
			bool = 1;
		}
		
		return bool;
	}

	/**
	 * Combines a byte array (big endian) into a long value
	 * @param bytes A byte array
	 * @return A long value
	 */
	public static long bytesToLong(byte[] bytes)
	{
		long temp = 0L;

		for (int idx = 0; idx < bytes.length; idx++)
		{
			// Big-endian with no length check: past 8 bytes the leading bytes shift out, e.g.
			// {1,0} gives 256.
			temp = (temp << 8) + (bytes[idx] & 0xff);
		}

		return temp;
	}

	/**
	 * Formats a float value into a String with a precision of 2 decimal places
	 * @param floatVal
	 * @return
	 */
	public static String formatFloat(float floatVal)
	{
		return String.format(Locale.getDefault(), "%.2f", floatVal);
	}

	/**
	 * Return the current time plus the seconds specified in the parameter as a UTC String
	 * @return Current time plus the seconds specified.
	 */
	public static String futureTimestamp(int seconds)
	{
		String futureTimestampUTC = "";

		// Zero or negative seconds yield an empty string, not the current time.
		if (seconds > 0)
		{
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

			formatUtcTimestamp(calendar);

			calendar.add(Calendar.SECOND, seconds);

			futureTimestampUTC = formatUtcTimestamp(calendar);
		}

		return futureTimestampUTC;
	}

	public static String getPathFromUri(Activity activity, Uri contentUri)
	{
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
		String newUri = contentUri.toString();

		if (cursor != null)
		{
			// Only the first row is read; an empty cursor leaves the path null.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst())
			{
				path = cursor.getString(column_index);
			}
		}
		else
		{
			if (newUri.startsWith("file://"))
			{
				newUri = newUri.substring(7, newUri.length());

				// Decode a few escaped characters
				newUri = newUri.replace("%20", " ").replace("%2B", "+").replace("%2C", ",");
				path = newUri;
			}
		}

		return path;
	}

	/**
	 * Modify a string value representing a decimal number such that it contains the correct number of decimal places.
	 * @param initialValue
	 * @param decimalPlaces
	 * @return
	 */
	public static String formatDecimals(String initialValue, int decimalPlaces)
	{
		String modifiedValue = initialValue;

		int decimalPointPosition = modifiedValue.indexOf(".");

		if (decimalPointPosition >-1)
		{
			// The pre-increment moves the index past the dot, e.g. "1.5" with 2 places gives 3-2-2
			// = -1, so one zero is added to give "1.50".
			int replaceZeros = modifiedValue.length() - ++decimalPointPosition - decimalPlaces;

			// Add extra zeros
			if (replaceZeros < 0)
			{
				while (replaceZeros++ < 0)
				{
					modifiedValue+="0";
				}
			}
			else
				// Remove extra zeros
				if (replaceZeros > 0)
				{
					// Digits beyond the limit are truncated, not rounded, e.g. "1.239" with 2
					// places becomes "1.23".
					modifiedValue = modifiedValue.substring(0, decimalPointPosition+decimalPlaces);
				}
		}

		return modifiedValue;
	}

	/**
	 * Format the specified calendar date into a String with the UTC time zone.
	 * @param calendar
	 * @return The date as a UTC String formatted as "yyyy-MM-dd HH-mm-ss"
	 */
	public static String formatUtcTimestamp(Calendar calendar)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * Format the specified calendar date into a String with the local time zone (ie. based on phone settings)
	 * @param calendar
	 * @return The date as a String formatted as "yyyy-MM-dd HH-mm-ss"
	 */
	public static String formatLocalTimestamp(Calendar calendar)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());

		simpleDateFormat.setTimeZone(TimeZone.getDefault());

		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * Converts a byte array to a string of hex values, each followed by a dash
	 * @param bytes
	 * @param numBytes
	 * @return
	 */
	public static String bytesToHex(byte bytes[], int numBytes)
	{
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		// Each byte takes three characters, so the result ends with a trailing dash, e.g.
		// {0x0A,0xFF} becomes "0A-FF-".
		char[] hexChars = new char[numBytes * 3];
		int v;

		for ( int j = 0; j < numBytes; j++ )
		{
			v = bytes[j] & 0xFF;
			hexChars[ j * 3 ] = hexArray[ v >>> 4 ];
			hexChars[ j * 3 + 1 ] = hexArray[ v & 0x0F ];
			hexChars[ j * 3 + 2 ] = '-';
		}

		return new String(hexChars);
	}
	/**
	 * Converts a long value to a little endian byte array.
	 * @param value
	 * @return
	 */
	public static byte[] longToBytes(long value)
	{
		ByteBuffer bb = ByteBuffer.wrap(new byte[8]);
		// Little-endian, unlike bytesToLong and longToBytesBigEndian, so 1 becomes
		// {1,0,0,0,0,0,0,0}.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putLong(value);
		return bb.array();
	}

	/**
	 * Converts a drawable to a byte array.
	 * @param drawable
	 * @param compressFormat
	 * @return
	 */
	public static byte[] drawableToBytes(Drawable drawable, Bitmap.CompressFormat compressFormat)
	{                
		// The cast fails for a drawable that is not a BitmapDrawable; quality 100 is ignored by
		// lossless formats.
		BitmapDrawable bitmapDrawable = ((BitmapDrawable)drawable);
		Bitmap bitmap = bitmapDrawable.getBitmap();                
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(compressFormat, 100, stream);
		byte[] bitmapByte = stream.toByteArray();

		return bitmapByte;
	}

	/**
	 * Converts a long value to an int value.
	 * @param longVal The long value to be converted.
	 * @return The provided value, as an int.
	 * @throws IllegalArgumentException if converting from the long value to an int value would change the value.
	 */
	public static int longToInt(long longVal)
	{
		// Ensure the long value being converted to int will not have its value changed.
		if (longVal < Integer.MIN_VALUE || longVal > Integer.MAX_VALUE)
		{
			throw new IllegalArgumentException(longVal + " cannot be cast to int without changing its value.");
		}
		else
		{
			return (int) longVal;
		}
	}

	/**
	 * Formats a timestamp to a relative amount of time (ie. 'X hours ago').
	 * @param timestamp
	 * @return
	 * @throws ParseException
	 */
	public static String formatTimeAgo(String timestamp) throws ParseException 
	{
		String result = "";

		if (timestamp == null) 
		{
			result = Strings.neverText;
		}
		else
		{
			long milliseconds = System.currentTimeMillis();

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss", Locale.getDefault());
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = simpleDateFormat.parse(timestamp);
			cal.setTime(date);

			// A future timestamp gives a negative difference and so shows as just now.
			long dateDiff = milliseconds - cal.getTimeInMillis();

			if (dateDiff < 60000)
			{
				result = Strings.justNowText;
			}
			else 
				if (dateDiff >= (60 * 1000) && dateDiff < (3600 * 1000))
				{
					// Truncated division, e.g. 119 seconds shows as 1 minute with the singular
					// text.
					long minutes = dateDiff / 60 / 1000;
					result = (minutes > 1) ? minutes + " " + Strings.minutesAgoText : minutes + " " + Strings.minuteAgoText;
				}
				else 
					if (dateDiff >= (3600 * 1000) && dateDiff < (24 * 3600 * 1000))
					{
						long hours = dateDiff / (3600 * 1000);
						result = (hours > 1) ? hours + " " + Strings.hoursAgoText : hours + " " + Strings.hourAgoText;
					}
					else
					{
						// A difference of 24 hours or more is shown in whole days, with no week or
						// month unit.
						long days = dateDiff / (24 * 3600 * 1000);
						result = (days > 1) ? days + " " + Strings.daysAgoText : days + " " + Strings.dayAgoText;
					}
		}
		return result;
	}

	/**
	 * Boolean return value based on int value
	 * @param value
	 * @return
	 */
	public static boolean intToBoolean(int value)
	{
		boolean newBoolean = false;
		
		if(value!=0)
		{
			newBoolean = true;
		}
		return newBoolean;
	}
	
	/**
	 * Format the difference between a timestamp and now as a relative time (ie. '5 minutes ago')
	 * @param timestamp UTC date timestamp with the format "yyyy-MM-dd HH-mm-ss". 
	 * @return The relative time as a String.
	 * @throws ParseException
	 */
	public static String formatRelativeTime(String timestamp) throws ParseException 
	{
		String result = "";

		if (timestamp == null) 
		{
			result = Strings.neverText;

		} else {

			long milliseconds = System.currentTimeMillis();

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss", Locale.getDefault());
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = simpleDateFormat.parse(timestamp);
			cal.setTime(date);

			// Same rules as formatTimeAgo: under 60 s is just now, then minutes, hours and days,
			// each truncated.
			long dateDiff = milliseconds - cal.getTimeInMillis();

			if (dateDiff < 60000)
			{
				result = Strings.justNowText;
			}
			else 
				if (dateDiff >= (60 * 1000) && dateDiff < (3600 * 1000))
				{
					long minutes = dateDiff / 60 / 1000;
					result = (minutes > 1) ? minutes + " " + Strings.minutesAgoText : minutes + " " + Strings.minuteAgoText;
				}
				else 
					if (dateDiff >= (3600 * 1000) && dateDiff < (24 * 3600 * 1000))
					{
						long hours = dateDiff / (3600 * 1000);
						result = (hours > 1) ? hours + " " + Strings.hoursAgoText : hours + " " + Strings.hourAgoText;
					}
					else
					{
						long days = dateDiff / (24 * 3600 * 1000);
						result = (days > 1) ? days + " " + Strings.daysAgoText : days + " " + Strings.dayAgoText;
					}
		}

		return result;
	}


	/**
	 * Converts an int value into a little endian byte array.
	 * @param value
	 * @return
	 */
	public static byte[] intToBytes(int value)
	{
		ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(value);
		return bb.array();
	}

	/**
	 * Converts a long value to an array of bytes in big endian format
	 * @param value The value to be converted
	 * @return An 8 byte array in big endian format.
	 */
	public static byte[] longToBytesBigEndian(long value)
	{
		// writeLong always writes 8 big-endian bytes; the IOException branch returns null.
		byte[] result = null;
		
		ByteArrayOutputStream baos;
		DataOutputStream oos;
		try {
			baos = new ByteArrayOutputStream();
			oos = new DataOutputStream(baos);
			oos.writeLong(value);
			oos.flush();
			result = baos.toByteArray();
		} catch (IOException e) {
			Session.logError(TAG, "LongToByte", e);
			result = null;
		}
		
		return result;
	}
	
	public static String wrapInBrackets(String content)
	{
		return "[" + content + "]";
	}
}
