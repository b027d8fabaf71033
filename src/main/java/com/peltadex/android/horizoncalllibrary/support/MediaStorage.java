/*
 * Static file helpers for the app, with no instances. Per-user directories are built as
 * Context.getDir(name) plus the UserExt setting, so changing that setting points every such path
 * at a new folder. Logs, conversation exports and recordings instead use fixed external-storage
 * paths. Sticker and GIF writes go through createFileIfMissing followed by appendBytesToFile.
 * trimGifCache uses sizeOf and findOldestFile to keep the GIF folder under its size limit.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.stickers.HexCounter;
import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class MediaStorage
{

	private static final String					logTag					= MediaStorage.class.getName();

	/**
	 * Computed once when the class loads, from the external storage directory.
	 */
	public static final String					recordingsDir			= Environment.getExternalStorageDirectory().getPath() + "/" + Session.appName
																			+ "/call_recordings/";

	/**
	 * Unlike recordingsDir, these two are literal relative paths that do not come from
	 * Environment.
	 */
	public static final String					conversationsDir		= "sdcard/" + Session.appName + "/Conversations/";
	public static final String					logsDir					= "sdcard/" + Session.appName + "/Logs/";

	public static final String					logFileName				= Session.appName + ".txt";

	/**
	 * 18 shortcut strings; importStickers walks them in order, one per bundled sticker.
	 */
	protected static final String[]				stickerNames			= { Strings.stickerShortcut1, Strings.stickerShortcut2, Strings.stickerShortcut3,
				Strings.stickerShortcut4, Strings.stickerShortcut5, Strings.stickerShortcut6, Strings.stickerShortcut7, Strings.stickerShortcut8, Strings.stickerShortcut9,
				Strings.stickerShortcut10, Strings.stickerShortcut11, Strings.stickerShortcut12, Strings.stickerShortcut13, Strings.stickerShortcut14, Strings.stickerShortcut15, Strings.stickerShortcut16, Strings.stickerShortcut17, Strings.stickerShortcut18 };

	private MediaStorage()
	{

	}


	public static String getStickersDir()
	{
		return Session.getContext().getDir("stickers", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/";
	}

	public static String getStickerPath(String stickerSetName, String stickerName)
	{
		return getStickerFolder(stickerSetName) + stickerName;
	}

	/**
	 * When offline, the sessionToken plus "/" is returned in place of the private inbox folder.
	 */
	public static String getInboxDir(boolean isOffline)
	{
		if (isOffline == true)
		{
			return Session.sessionToken + "/";
		}

		return Session.getContext().getDir("inbox", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/";
	}

	/**
	 * The result is grouped by prefix, then by directory order. A file whose name contains several
	 * prefixes appears once per prefix, and a null prefix adds one null entry per .gif file so the
	 * slot is kept. A missing or empty directory gives an empty list.
	 */
	private static List<File> listGifFilesMatching(File filesDirectory, String[] matchingGifPrefixes)
	{
		ArrayList<File> gifFiles = new ArrayList<File>();
		File[] files = filesDirectory.listFiles();
		if (files != null && files.length > 0)
		{
			for (int i = 0; i < matchingGifPrefixes.length; i++)
			{
				for (File file : files)
				{
					if (file.getName().endsWith(".gif") == true)
					{
						if (matchingGifPrefixes[i] == null)
						{
							gifFiles.add(null);
						}
						else if (file.getName().contains(matchingGifPrefixes[i]) == true)
						{
							gifFiles.add(file);
						}
					}
				}
			}
		}
		return gifFiles;
	}

	/**
	 * The outer loop runs once, for set a00001 only. The set is registered and marked downloaded
	 * first. Then each of the 18 names gets the next padded hex file name, starting from
	 * HexCounter's successor of "000", and a blank sticker named "fff" with an empty shortcut is
	 * added last.
	 */
	public static void importStickers(Context context, SQLiteDatabase database) throws JSONException
	{
		//Original sticker set
		String stickerSet = "a00001";

		for (int i = 1; i <= 1; i++)
		{
			Session.addOrUpdateStickerSet(stickerSet, "", true);
			Session.setStickerDownloaded(stickerSet, true, database);

			String prefix = "000";
			for (int j = 0; j < stickerNames.length; j++)
			{
				prefix = HexCounter.nextHexPadded(prefix);
				saveDrawableSticker(context, stickerSet, prefix, stickerSet, stickerNames[j]);
			}

			//Add blank sticker on the end
			saveDrawableSticker(context, stickerSet, "fff", stickerSet, "");

			//Next Sticker set
			stickerSet = HexCounter.nextHex(stickerSet);
		}

	}

	/**
	 * Bytes are appended, so an existing file grows rather than being replaced. persist runs only
	 * if both file steps succeed; on IOException the error is logged and the item is not
	 * persisted.
	 */
	public static void saveSticker(Context context, StickerItem sticker, String stickerSetName, String stickerName)
	{
		try
		{
			MediaStorage.createFileIfMissing(MediaStorage.getStickerFolder(stickerSetName), stickerName);
			MediaStorage.appendBytesToFile(MediaStorage.getStickerFolder(stickerSetName), stickerName, sticker.getImageBytes(), sticker.getImageSize());
			sticker.persist();
		}
		catch (IOException e)
		{
			Session.logError(logTag, "Write Stickers", e);
		}
	}

	/**
	 * Acts only while Session.isConnected is false. The drawable looked up is the lower-cased
	 * prefix followed by postfix, for example "fffa00001" for the blank sticker. postfix names the
	 * folder and prefix the file, while stickerSetName is used only for the StickerItem. A name
	 * with no matching drawable gets id 0 and is skipped.
	 */
	public static void saveDrawableSticker(Context context, String stickerSetName, String prefix, String postfix, String shortcut) throws JSONException
	{
		if (Session.isConnected == false)
		{
			StickerItem item = new StickerItem(stickerSetName, prefix, "png", shortcut);
			String name = (prefix + postfix).toLowerCase();

			int stickerID = context.getResources().getIdentifier(name, "drawable", Session.packageName);

			if (stickerID != 0)
			{

				Drawable drawable = context.getResources().getDrawable(stickerID);
				try
				{
					byte[] imageBytes = CallUtils.drawableToBytes(drawable, Bitmap.CompressFormat.PNG);
					MediaStorage.createFileIfMissing(MediaStorage.getStickerFolder(postfix), prefix);
					MediaStorage.appendBytesToFile(MediaStorage.getStickerFolder(postfix), prefix, imageBytes, imageBytes.length);
					item.persist();
				}
				catch (IOException e)
				{
					Session.logError(logTag, "Write Stickers", e);
				}
			}
		}

	}

	/**
	 * Writes to the per-user gifs folder as gifName plus ".gif", appending the first length bytes.
	 */
	public static void saveGifFile(Context context, byte[] bytes, String gifName, int length)
	{
		String fileName = gifName + ".gif";
		String fileDirectory = getGifsDir() + "/";
		try
		{
			createFileIfMissing(fileDirectory, fileName);
			MediaStorage.appendBytesToFile(fileDirectory, fileName, bytes, length);
		}
		catch (IOException e)
		{
			Session.logError(logTag, "Write GIF to file", e);
		}
	}

	/**
	 * Nothing is written unless external storage is mounted and the exception has a message or a
	 * cause. An entry is the time, "[class - desc]", a line break, then the full stack trace,
	 * appended to logsDir plus logFileName. appendText swallows its own errors, so the catch below
	 * mostly covers formatting.
	 */
	public static void logException(String className, String extraErrorDesc, Exception e)
	{
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) && (e.getMessage() != null || e.getCause() != null))
		{
			File dirFile = new File(logsDir);
			dirFile.mkdirs();
			if (!dirFile.exists())
			{
				try
				{
					dirFile.createNewFile();
				}
				catch (IOException exc)
				{

				}
			}
			try
			{

				Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String entry = dateFormat.format(new Date()) + " :  " + "[" + className + " - " + extraErrorDesc + "] ";

				Writer info = new StringWriter();
				PrintWriter printWriter = new PrintWriter(info);
				e.printStackTrace(printWriter);
				String errorReport = info.toString();
				printWriter.close();

				errorReport = entry + ": \r\n" + errorReport;

				appendText(errorReport, logsDir + logFileName);
			}
			catch (Exception ex)
			{
				Session.logError(className, "Failed to write stack trace to SD Card", ex);
			}

		}
	}

	/**
	 * Same steps and entry format as logException, for any Throwable.
	 */
	public static void logThrowable(String className, String extraErrorDesc, Throwable t)
	{
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) && (t.getMessage() != null || t.getCause() != null))
		{
			File dirFile = new File(logsDir);
			dirFile.mkdirs();
			if (!dirFile.exists())
			{
				try
				{
					dirFile.createNewFile();
				}
				catch (IOException exc)
				{

				}
			}
			try
			{

				Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String entry = dateFormat.format(new Date()) + " :  " + "[" + className + " - " + extraErrorDesc + "] ";

				Writer info = new StringWriter();
				PrintWriter printWriter = new PrintWriter(info);
				t.printStackTrace(printWriter);
				String errorReport = info.toString();
				printWriter.close();

				errorReport = entry + ": \r\n" + errorReport;

				appendText(errorReport, logsDir + logFileName);
			}
			catch (Exception ex)
			{
				Session.logError(className, "Failed to write throwable to SD Card", ex);
			}

		}
	}

	/**
	 * Appends the first byteLength bytes to directory plus fileName and creates no directories, so
	 * callers run createFileIfMissing first.
	 */
	public static void appendBytesToFile(String directory, String fileName, byte[] bytes, int byteLength) throws IOException
	{
		FileOutputStream out = new FileOutputStream(directory + fileName, true);
		out.write(bytes, 0, byteLength);
		out.close();

	}

	/**
	 * Writes one line per array element to conversationsDir plus fileName, replacing any existing
	 * file. It runs only when storage is mounted, and an IOException is printed, not thrown.
	 */
	public static void writeLinesToFile(String fileName, String[] lines)
	{
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			File dirFile = new File(conversationsDir);
			dirFile.mkdirs();
			if (!dirFile.exists())
			{
				try
				{
					dirFile.createNewFile();
				}
				catch (IOException exc)
				{

				}
			}

			File pdf = new File(conversationsDir + fileName);

			PrintWriter bos = null;

			try
			{
				bos = new PrintWriter(new FileWriter(pdf));
				for (String line : lines)
				{
					bos.println(line);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (bos != null)
				{
					bos.close();
				}
			}

		}
	}

	/**
	 * Deletes depth-first and stops at the first child that fails, returning false and leaving the
	 * remaining entries in place.
	 */
	public static boolean deleteRecursively(File dir)
	{
		if (dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteRecursively(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static boolean gifExists(String gifName)
	{
		String gifDir = getGifsDir() + "/";
		File file = new File(gifDir + gifName + ".gif");
		return file.exists();
	}

	/**
	 * Creates the directory chain, then appends the bytes. On IOException it logs and rethrows, so
	 * it either returns true or throws.
	 */
	public static boolean writeBytesToFile(String directory, String fileName, byte[] bytes) throws IOException
	{
		FileOutputStream out;
		try
		{
			Session.logError("Writing File", directory + fileName);
			File folders = new File(directory);
			folders.mkdirs();
			out = new FileOutputStream(directory + fileName, true);
			out.write(bytes);
			out.close();

			return true;
		}
		catch (IOException e)
		{
			Session.logError("WriteBytesToFile", "Exception writing file", e);
			throw e;
		}
	}

	/**
	 * The array has the same length and order as the file list, and null files become null Uris. A
	 * null prefix array returns every .gif in the per-user gifs folder.
	 */
	public static Uri[] getGifUris(String[] matchingGifPrefixes)
	{
		List<File> gifFiles = null;
		if (matchingGifPrefixes != null)
		{
			File filesDirectory = new File(Session.getContext().getDir("gifs", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/");
			gifFiles = listGifFilesMatching(filesDirectory, matchingGifPrefixes);
		}
		else
		{
			File filesDirectory = new File(Session.getContext().getDir("gifs", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/");
			gifFiles = listGifFiles(filesDirectory);
		}
		Uri[] gifUris = new Uri[gifFiles.size()];
		if (gifFiles.isEmpty() == false)
		{
			int counter = 0;
			for (File file : gifFiles)
			{
				if (file == null)
				{
					gifUris[counter] = null;
				}
				else
				{
					gifUris[counter] = Uri.fromFile(file);
				}
				counter++;
			}
		}

		return gifUris;
	}

	public static String getGifsDir()
	{
		return Session.getContext().getDir("gifs", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/";
	}

	public static String getStickerFolder(String stickerSetName)
	{
		return getStickersDir() + stickerSetName + "/";
	}

	private static List<File> listGifFiles(File filesDirectory)
	{
		List<File> gifFiles = new ArrayList<File>();
		File[] files = filesDirectory.listFiles();
		if (files != null && files.length > 0)
		{
			for (File file : files)
			{
				if (file.getName().endsWith(".gif") == true)
				{
					gifFiles.add(file);
				}
			}
		}
		return gifFiles;
	}

	/**
	 * Returns false if the directory cannot be made or the file cannot be created, and true if it
	 * already exists. A newly created file is stamped with the current time, which is what
	 * findOldestFile sorts by.
	 */
	public static boolean createFileIfMissing(String logFileDirectory, String fileName) throws IOException
	{

		File folders = new File(logFileDirectory);
		if (!folders.exists())
		{
			if (folders.mkdirs() == false)
			{
				return false;
			}
		}

		File file = new File(logFileDirectory + fileName);
		if (file.exists())
		{
			return true;
		}

		if (file.createNewFile())
		{
			file.setLastModified(Calendar.getInstance().getTimeInMillis());
			return true;
		}

		return false;
	}

	/**
	 * Recursive total of file lengths in bytes; 0 when the directory does not exist.
	 */
	private static long sizeOf(File directory)
	{
		long size = 0;
		if (directory.exists())
		{
			File[] files = directory.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					size += sizeOf(files[i]);
				}
				else
				{
					size += files[i].length();
				}
			}
		}
		return size;
	}

	public static String getSocialDir()
	{
		return Session.getContext().getDir("social", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/";
	}

	/**
	 * Produces "dd-MM-yyyy HH-mm-ss_<UserExt>_<targetId>.spx", using the device's default locale
	 * for the date.
	 */
	public static String buildRecordingName(String targetId)
	{

		// Format the time.
		final Format dateFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss", Locale.getDefault());
		String timestamp = dateFormat.format(new Date());
		return timestamp + "_" + UserSettingsStore.getLong(SettingKey.UserExt) + "_" + targetId + ".spx";
	}

	/**
	 * Appends one line, "time :  [className] text", to the shared log file through an
	 * 8192-character buffer, only when storage is mounted.
	 */
	public static void appendLog(String className, String text)
	{
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			File dirFile = new File(logsDir);
			dirFile.mkdirs();
			if (!dirFile.exists())
			{
				try
				{
					dirFile.createNewFile();
				}
				catch (IOException exc)
				{

				}
			}
			try
			{

				Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String entry = dateFormat.format(new Date());

				BufferedWriter buf = new BufferedWriter(new FileWriter(logsDir + logFileName, true), 8192);
				buf.append(entry);
				buf.append(" :  ");
				buf.append("[");
				buf.append(className);
				buf.append("] ");
				buf.append(text);
				buf.newLine();
				buf.flush();
				buf.close();
			}
			catch (IOException e)
			{
				Session.logError(className, "Failed to write to SD Card", e);
			}

		}
	}

	public static String getOutboxDir()
	{
		return Session.getContext().getDir("outbox", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/";
	}

	/**
	 * Builds the Uri without checking that the file exists; use gifExists for that.
	 */
	public static Uri getGifUri(String gifName)
	{
		String gifDir = getGifsDir() + "/";
		File file = new File(gifDir + gifName + ".gif");
		Uri uri = Uri.fromFile(file);
		return uri;
	}

	/**
	 * Appends text as is, adding no line break, and ignores any failure.
	 */
	private static void appendText(String text, String fileName)
	{

		try
		{
			BufferedWriter buf = new BufferedWriter(new FileWriter(fileName, true));
			buf.write(text);
			buf.flush();
			buf.close();
		}
		catch (Exception e)
		{

		}

	}

	public static String getImagesDir()
	{
		return Session.getContext().getDir("images", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/";
	}

	public static String getFileName(String fileName)
	{
		File f = new File(fileName);
		return f.getName();
	}

	/**
	 * Picks the regular file with the smallest lastModified; on a tie the first one listed wins.
	 * It returns null when the directory holds no files.
	 */
	private static File findOldestFile(String directoryName)
	{
		File directory = new File(directoryName);

		File[] files = directory.listFiles(new FileOnlyFilter());
		long lastMod = Long.MAX_VALUE;
		File choice = null;
		for (File file : files)
		{
			if (file.lastModified() < lastMod)
			{
				choice = file;
				lastMod = file.lastModified();
			}
		}
		return choice;
	}

	/**
	 * Only the MEDIA_MOUNTED state counts as writable; read-only and every other state give false.
	 */
	public static boolean isStorageWritable()
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			return false;
		}
		else if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			return true;
		}

		return false;
	}

	/**
	 * The limit is 100 * 1024 * 1024 = 104857600 bytes. Each pass deletes up to five of the oldest
	 * files, rescanning the folder for each one, and then measures the folder again. Trimming
	 * stops once it is at or under the limit or no file is left.
	 */
	public static void trimGifCache()
	{
		String gifsDir = getGifsDir();
		File gifsDirFile = new File(gifsDir);
		while (sizeOf(gifsDirFile) > 100 * 1024 * 1024 && sizeOf(gifsDirFile) != 0)
		{
			for (int i = 0; i < 5; i++)
			{
				File oldestFile = findOldestFile(gifsDir);
				if (oldestFile == null)
				{
					return;
				}
				Session.logError(logTag, "Deleting GIF: " + oldestFile.getPath());
				// When there are fewer than five files, findOldestFile returns null and trimming
				// stops.
				oldestFile.delete();
			}
		}
	}
}
