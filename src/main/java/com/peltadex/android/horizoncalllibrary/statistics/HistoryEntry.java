package com.peltadex.android.horizoncalllibrary.statistics;

/**
 * A named time span; time holds a start timestamp until recordRoute turns it into an elapsed
 * duration in milliseconds.
 */
public class HistoryEntry {
	private String name;
	private long time;// Attendance time, leaving the scene use the current time minus the time to the field
	
	public HistoryEntry(){};
	public HistoryEntry(String name,long time){
		this.name=name;
		this.time=time;
	}
	public String getName() {
		return name;
	}
	

	public void setTime(long time) {
		this.time = time;
	}
	public long getTime() {
		return time;
	}
	@Override
	public String toString() {
		return "HistoryRouting [an=" + name + ", st=" + time + "]";
	}
	
}
