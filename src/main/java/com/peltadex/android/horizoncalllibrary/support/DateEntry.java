/*
 * Pairs a Calendar with an int value and exposes both through getters. The Calendar reference is
 * stored as given, so later changes to that object show through.
 */
package com.peltadex.android.horizoncalllibrary.support;

import java.util.Calendar;

public class DateEntry {
    protected Calendar calendar;
    protected int value;

    public DateEntry(Calendar calendar, int value){
        this.calendar = calendar;
        this.value = value;
    }

    /**
     * @return the calendar
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }
}
