/*
 * Collects per-name durations in a shared pending list and publishes them as a text log.
 * recordArrival appends an entry holding a start timestamp, and recordRoute turns the last one
 * into an elapsed duration or merges it into an earlier entry with the same name. On each tick,
 * PendingFlushTask calls publishRecords. It appends finished entries to the log, then sends the
 * log through RecordStatisticsTask when connected or saves it to history.log when not.
 * startScheduling creates the executors, and IntervalWatcher replaces the flush executor when the
 * interval setting changes.
 */
package com.peltadex.android.horizoncalllibrary.statistics;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.net.NetworkState;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class StatisticsManager {
	static ScheduledExecutorService statsExecutor;
	private static ScheduledExecutorService intervalExecutor;
	/**
	 * Pending upload text, one "name[ms];" per finished entry. It is replaced, not cleared, after
	 * a successful send or a write to file.
	 */
	public static StringBuilder log = new StringBuilder("");
	/**
	 * Flush period in milliseconds, where 3600000 is one hour.
	 */
	public static int publishInterval=3600000;
	private static long lastPendingTime=0L;
	private static long currentTime=0L;
	/**
	 * Shared between the caller threads and the flush task under the class lock; the last entry may
	 * still hold a start timestamp.
	 */
	static List<HistoryEntry> pendingRecords = new ArrayList<HistoryEntry>();
	/**
	 * Whole minutes, set by IntervalWatcher as publishInterval / 60000, so 3600000 gives 60.
	 */
	static int publishIntervalMinutes=0;

	/**
	 * If the watcher fails to start, the error is only logged, and the flush executor still starts
	 * and runs at once.
	 */
	public  static void startScheduling(){
		try{
			startIntervalExecutor();
		}catch(Exception e){
			Session.logError("MainStatistical","statisticsPublishingInterval change exception"+e);
		}
		startPendingExecutor();
	}

	/**
	 * Deletes children before their directory, so each directory is empty when its own delete
	 * runs. Unmounted storage or a missing path does nothing.
	 */
	@SuppressLint("SdCardPath") public static void deleteRecursively(File mFilePath) {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		if (!mFilePath.exists()) {
			return;
		}
		if (mFilePath.isFile()) {
			mFilePath.delete();
		} else if (mFilePath.isDirectory()) {
			File files[] = mFilePath.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
		}
		mFilePath.delete();
	}

	/**
	 * The name only filters out "S" and is never compared with the entries. With routingFilter
	 * set, if the last two entries share a name, the time since the last one started is added to
	 * the one before it and the last is removed. Otherwise the last entry's start timestamp
	 * becomes its elapsed time.
	 */
	public static synchronized void recordRoute(String analyticsName,boolean routingFilter){
		if(analyticsName.equals("S")){
			;
		}else{
			currentTime = System.currentTimeMillis();
			if(routingFilter){
				// Example: A[5000] then A started at 100000, closed at 103000, leaves a single
				// A[8000].
				if(pendingRecords.size()>=2&&pendingRecords.get(pendingRecords.size()-1).getName().equals(pendingRecords.get(pendingRecords.size()-2).getName())){
					pendingRecords.get(pendingRecords.size()-2).setTime(pendingRecords.get(pendingRecords.size()-2).getTime()+(currentTime-pendingRecords.get(pendingRecords.size()-1).getTime()));
					pendingRecords.remove(pendingRecords.size()-1);
				}else{
					if(pendingRecords.size()>=1){
						if(pendingRecords.size()>=1){
							pendingRecords.get(pendingRecords.size()-1).setTime(currentTime-pendingRecords.get(pendingRecords.size()-1).getTime());
						}
					}
				}
				lastPendingTime = System.currentTimeMillis();
			}
			Session.logError("MainStatistical", toJsonString(pendingRecords));
		}

	}
	/**
	 * An empty list returns at once, so text saved to file waits until a round that has records.
	 */
	@SuppressLint("SdCardPath") public static void publishRecords(List<HistoryEntry> records){
		if (records.size() > 0) {
			HistoryEntry newEntry=null;
			String uds = readLogDataFromFile();

			if(!"".equals(uds)){
				Session.logError("MainStatistical","start to send the log to the node..");
				// The saved text replaces the log before new entries are appended. The file is
				// deleted only when connected, because the log is about to be sent.
				log=new StringBuilder(uds);
				if(Session.isNetworkConnected()){
					File file = new File("/mnt/sdcard/history/" + "history.log");
					deleteRecursively(file);
				}
			}
			// Entries still holding a start timestamp (over an hour) are kept for the next round
			synchronized (StatisticsManager.class) {
			for (HistoryEntry entry : records) {
				// Example: a 3000 ms duration becomes "A[3000];", while an epoch start timestamp,
				// far above 3600000, is held back. If several entries exceed it, only the last is
				// kept.
				if(entry.getTime()>3600000l){
					lastPendingTime = System.currentTimeMillis();
					newEntry=entry;
				}else{
					log.append(entry.getName()+"["+entry.getTime()+"];");
				}
			}

			pendingRecords.clear();
			if(newEntry!=null){
				pendingRecords.add(newEntry);
			}
			}
			Session.logError("MainStatistical", log.toString());

			// Offline, the whole log, including text read back from the file, goes to history.log
			// and is reset. Connected, it is reset only on an OK answer.
			if (Session.isNetworkConnected()) {
				sendLogToServer();
			} else {
				writeLogDataToFile();
				log = new StringBuilder("");
			}

		}
	}
	private static String toJsonString(List<HistoryEntry> records) {
		JSONArray v = new JSONArray();
		try {
			for(HistoryEntry entry:records){
				JSONObject json = new JSONObject();
				json.put("an", entry.getName());
				json.put("st", entry.getTime());
				v.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v.toString();
	}

	/**
	 * Creates a new scheduler without stopping any earlier one, and runs the flush now and then
	 * every publishInterval ms. An interval of zero or less makes scheduleAtFixedRate throw.
	 */
	public static void startPendingExecutor(){
		Session.logError("MainStatistical","listening...executePending1:"+publishInterval);
		statsExecutor = Executors.newScheduledThreadPool(1);
		statsExecutor.scheduleAtFixedRate(new PendingFlushTask(), 0, publishInterval, TimeUnit.MILLISECONDS);
	}
	/**
	 * For any name but "S", with routingFilter set, appends an entry whose time holds the current
	 * epoch millis until recordRoute converts it.
	 */
	public static synchronized void recordArrival(String analyticsName,boolean routingFilter){
		if(analyticsName.equals("S")){
		}else{
			lastPendingTime = System.currentTimeMillis();
			if(routingFilter){
				HistoryEntry entry = new HistoryEntry(analyticsName,lastPendingTime);
				pendingRecords.add(entry);
			}
		}
	}
	public static void stopExecutors() {
		if(statsExecutor != null) {
			statsExecutor.shutdown();
		}
		if(intervalExecutor != null) {
			intervalExecutor.shutdown();
		}
	}

	//Write the pending log to the local SD card
	@SuppressLint("SdCardPath") public static void writeLogDataToFile() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = new File("/mnt/sdcard/history/");
				if (!path.exists()) {
					path.mkdirs();
				}
				FileOutputStream os = new FileOutputStream("/mnt/sdcard/history/" + "history.log");
				os.write(log.toString().getBytes());
				os.close();
			} catch (Exception e) {
				Session.logError("MainStatistical","an error occured while writing file...",e);
			}
		}
	}
	//Read the contents of the history.log file
	@SuppressLint("SdCardPath") public static String readLogDataFromFile() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// The buffer is sized by available(). A missing file or any read failure yields
				// "", the same result as no saved log.
				FileInputStream fis = new FileInputStream("/mnt/sdcard/history/" + "history.log");
				int len = fis.available();
				byte[] buffer = new byte[len];
				fis.read(buffer);
				fis.close();
				Session.logError("MainStatistical",	"Read file successfully:" + new String(buffer));
				return new String(buffer);
			} catch (Exception e) {
				Session.logError("MainStatistical", "Read file failed");
				return "";
			}
		} else {
			Session.logError("MainStatistical","At this point SDcard does not exist or can not read and write operations");
		}
		return "";
	}
	private static void startIntervalExecutor(){
		intervalExecutor = Executors.newScheduledThreadPool(1);
		intervalExecutor.scheduleAtFixedRate(new IntervalWatcher(),0,1000,TimeUnit.MILLISECONDS);
	}
	private static void sendLogToServer(){
		// A new executor per send that is shut down once its task ends. Waiting is limited by
		// TcpConnection.readTimeout, and the log is kept when the wait fails.
		ExecutorService exec = Executors.newSingleThreadScheduledExecutor(); 
		Future<ResponseStatus> future = exec.submit(new RecordStatisticsTask());
		exec.shutdown();
		try {
			// An Error or null result, a timeout or an exception leaves the log, and the next
			// round appends after it.
			ResponseStatus result =future.get(TcpConnection.readTimeout, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (result==null || result==ResponseStatus.Error) {
			} else {
				NetworkState.current.setResponseCode(200);
				log = new StringBuilder("");
			}
		}catch (Exception e) {
			Session.logError("exception","Exception send hisitory. ",e);
		}
	}
}
